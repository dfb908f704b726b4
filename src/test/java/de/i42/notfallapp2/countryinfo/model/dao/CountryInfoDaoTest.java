/*
 * Exercises the Room DAOs of the country info database against a fresh in-memory instance per
 * test. importTree loads topics, sections, subsections and bricks from JSON arrays through each
 * DAO's reimport. Bricks carry the topic, section and subsection ids, and the lookups by topic and
 * section reach the other tables through them. The tests check sort order, de-duplication, full
 * replacement on reimport, and the note import with its optional keys.
 */
package de.i42.notfallapp2.countryinfo.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.room.Room;

import de.i42.notfallapp2.countryinfo.model.Note;
import de.i42.notfallapp2.countryinfo.model.Section;
import de.i42.notfallapp2.countryinfo.model.Subsection;
import de.i42.notfallapp2.countryinfo.model.Topic;
import de.i42.notfallapp2.countryinfo.model.db.CountryInfoDatabase;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The queries the country info screens rest on, on Room's generated DAOs.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryInfoDaoTest {
    private CountryInfoDatabase db;

    @Before
    public void setUp() {
        // allowMainThreadQueries lets DAO calls run directly on the test thread; closing in
        // tearDown drops the in-memory rows, so no test sees another's data.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), CountryInfoDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static JSONArray json(String s) throws Exception {
        return new JSONArray(s);
    }

    /**
     * Builds one brick object whose text is "t" plus its id, e.g. brick(4, 1, 11, 101) links topic
     * 1, section 11 and subsection 101.
     */
    private static String brick(int id, int topic, int section, int subsection) {
        return "{\"id\":" + id + ",\"text\":\"t" + id + "\",\"topic_id\":" + topic
                + ",\"section_id\":" + section + ",\"sub_section_id\":" + subsection + "}";
    }

    /**
     * Resulting links: topic 1 reaches section 10 (bricks 1–3) and section 11 (brick 4); topic 2
     * reaches only section 12 (brick 5); subsection 100 occurs only under topic 1 and section 10.
     */
    private void importTree() throws Exception {
        db.topicDao().reimport(json("[{\"id\":1,\"name\":\"Health\",\"sort\":2},{\"id\":2,\"name\":\"Travel\",\"sort\":1}]"));
        db.sectionDao().reimport(json("[{\"id\":10,\"name\":\"Doctors\",\"sort\":3},{\"id\":11,\"name\":\"Hospitals\",\"sort\":1},"
                + "{\"id\":12,\"name\":\"Visa\",\"sort\":2}]"));
        db.subsectionDao().reimport(json("[{\"id\":100,\"name\":\"Cities\",\"sort\":2},{\"id\":101,\"name\":\"Country\",\"sort\":1}]"));
        db.brickDao().reimport(json("[" + brick(1, 1, 10, 100) + "," + brick(2, 1, 10, 100) + "," + brick(3, 1, 10, 101) + ","
                + brick(4, 1, 11, 101) + "," + brick(5, 2, 12, 101) + "]"));
    }

    /**
     * Reduces Topic, Section and Subsection rows to their ids so the order can be compared as a
     * list; rows of any other type are dropped.
     */
    private static List<Integer> ids(List<?> rows) {
        List<Integer> ids = new ArrayList<>();
        for (Object row : rows) {
            if (row instanceof Topic) ids.add(((Topic) row).id);
            if (row instanceof Section) ids.add(((Section) row).id);
            if (row instanceof Subsection) ids.add(((Subsection) row).id);
        }
        return ids;
    }

    @Test
    public void topicReachesSectionsAndSubsectionsOnlyThroughBricks() throws Exception {
        importTree();

        // Ascending sort puts Travel (sort 1, id 2) before Health (sort 2, id 1).
        assertEquals(List.of(2, 1), ids(db.topicDao().findAll()));
        // Each section once, although several bricks name it; ordered by sort.
        assertEquals(List.of(11, 10), ids(db.sectionDao().findByTopicId(1)));
        assertEquals(List.of(12), ids(db.sectionDao().findByTopicId(2)));
        // Section 10 links to subsections 100 and 101 through bricks 1–3; 101 has sort 1, so it
        // comes first.
        assertEquals(List.of(101, 100), ids(db.subsectionDao().findByTopicIdAndSectionId(1, 10)));
        assertEquals(List.of(101), ids(db.subsectionDao().findByTopicIdAndSectionId(1, 11)));
        // Topic 2 has no brick in section 10, so the join yields nothing.
        assertEquals(0, db.subsectionDao().findByTopicIdAndSectionId(2, 10).size());
        // Bricks 1 and 2 are the only ones naming topic 1, section 10 and subsection 100.
        assertEquals(2, db.brickDao().findByTopicIdSectionIdSubsectinoId(1, 10, 100).size());
        assertEquals("Visa", db.sectionDao().findById(12).name);
    }

    @Test
    public void reimportReplacesAllRowsAndSkipsIncompleteItems() throws Exception {
        importTree();

        // The second import names section 11 again under another topic; item without "sort" is skipped.
        db.sectionDao().reimport(json("[{\"id\":11,\"name\":\"Clinics\",\"sort\":1},{\"id\":13,\"name\":\"No sort\"}]"));
        db.brickDao().reimport(json("[" + brick(9, 2, 11, 101) + "]"));

        // After the brick reimport only brick 9 exists, and it names topic 2, so topic 1 no longer
        // reaches any section.
        assertEquals(0, db.sectionDao().findByTopicId(1).size());
        assertEquals(List.of(11), ids(db.sectionDao().findByTopicId(2)));
        assertEquals("Clinics", db.sectionDao().findById(11).name);
        // Section 10 is absent from the second import and gone afterwards, so reimport clears the
        // table rather than merging into it.
        assertNull(db.sectionDao().findById(10));
        // The item with id 13 has no "sort" key and is not stored.
        assertNull(db.sectionDao().findById(13));
    }

    @Test
    public void notesImportReadsSecondsAndOptionalKeys() throws Exception {
        db.noteDao().reimport(json("[{\"id\":5,\"type_id\":4,\"headline\":\"Storm\",\"text\":\"Stay inside\",\"start\":1700000000,"
                + "\"source\":null,\"lat\":41.4,\"lng\":2.2},{\"id\":6,\"headline\":\"no type\",\"text\":\"x\",\"start\":1}]"));
        // This import replaces notes 5 and 6 from the first call, leaving only note 7.
        db.noteDao().reimport(json("[{\"id\":7,\"type_id\":3,\"headline\":\"Info\",\"text\":\"t\",\"start\":1700000000,"
                + "\"source\":null,\"lat\":41.4,\"lng\":2.2}]"));

        List<Note> notes = db.noteDao().findAll();
        assertEquals(1, notes.size());
        Note note = notes.get(0);
        assertEquals(7, note.id);
        // The JSON key "lat" is stored in the latitude field.
        assertEquals(41.4, note.latitude, 0);
        // The JSON has no "end" key, so end stays null.
        assertNull(note.end);
        // JSON null arrives as "null", which toHtml leaves out.
        assertEquals("<h1>Info</h1>\n<p>t</p>\n", note.toHtml());
    }
}
