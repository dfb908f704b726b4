/*
 * Checks the rules the document DAOs keep, each test against a fresh in-memory database: generated
 * ids written back on insert, soft-deleted categories hidden from lookups, moving a document
 * between categories, and deleting a document together with its photos. Every test builds rows
 * with the two helpers below, a category with a fixed id and then documents under it. It then
 * reads the rows back through the DAO queries. LiveData queries are read through value, which
 * observes briefly and idles the main looper.
 */
package de.i42.notfallapp2.documents.model.dao;

import static de.i42.notfallapp2.documents.model.db.TestDocumentDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.i42.notfallapp2.documents.model.Category;
import de.i42.notfallapp2.documents.model.CategoryWithDocuments;
import de.i42.notfallapp2.documents.model.Document;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.model.Photo;
import de.i42.notfallapp2.documents.model.db.DocumentDatabase;
import de.i42.notfallapp2.documents.model.db.TestDocumentDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentDaoRulesTest {

    /**
     * Created in setUp and closed in tearDown, so no rows carry over between tests.
     */
    private DocumentDatabase db;

    @Before
    public void setUp() throws Exception {
        // install also puts this database into DocumentDatabase's static instance field, so code
        // that fetches the database itself sees the same rows; its queries run synchronously on
        // the calling thread.
        db = TestDocumentDatabase.install();
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Inserts a category with an explicit id so tests can point documents at that number; returns
     * the same object so a test can change it and call update.
     */
    private Category category(long id, String name, int sort) {
        Category category = new Category();
        category.id = id;
        category.setName(name);
        category.sort = sort;
        db.categoryDao().insert(category);
        return category;
    }

    /**
     * Inserts the document and its photos in one call under categoryId; the returned object
     * carries the id the insert writes back into it, which later lookups use.
     */
    private Document document(String name, long categoryId, Photo... photos) {
        Document document = new Document();
        document.name = name;
        db.documentDao().insertDocumentWithCategoryAndPhotos(document, categoryId, Arrays.asList(photos));
        return document;
    }

    @Test
    public void insertWritesGeneratedIdsBackSoLaterUpdatesHitTheRows() {
        // The category has to exist before a document refers to it.
        category(1, "documents_category_invoices", 1);
        Photo first = new Photo();
        // One photo built with a date and one without, so both constructors get their own row.
        Photo second = new Photo(new Date(5000));
        Document document = new Document();
        document.name = "Bill";

        // The returned id is compared below with the id written into the object itself.
        long id = db.documentDao().insertDocumentWithCategoryAndPhotos(document, 1, Arrays.asList(first, second));

        assertEquals(id, document.id);
        assertNotEquals(0, first.id);
        // Different ids show each photo got its own generated row rather than sharing one.
        assertNotEquals(first.id, second.id);
        assertEquals(id, first.documentId);
        assertEquals(1, document.categoryId);

        // What the user documents import does right after the insert.
        document.created = new Date(0);
        // These updates reach the stored rows only through the ids the insert wrote back into
        // document and first.
        db.documentDao().update(document);
        first.created = new Date(0);
        db.photoDao().update(first);

        DocumentWithCategoryAndPhotos stored = db.documentWithCategoryAndPhotosDao().getById(Collections.singletonList(id)).get(0);
        // The assertion expects the stored time to come back shifted by the local zone's offset at
        // epoch 0; in a zone one hour ahead of UTC getTime must read -3600000, so the sum is 0.
        assertEquals(0, stored.getCreated().getTime() + java.util.TimeZone.getDefault().getOffset(0));
        assertEquals(2, stored.getPhotos().size());
        // The name is read back as the raw stored string, not a translated one.
        assertEquals("documents_category_invoices", stored.getCategory().getName());
    }

    @Test
    public void softDeletedCategoriesAreLeftOut() {
        // Category 1 gets sort 2 and the deleted one sort 1, so being first in sort order does not
        // keep the deleted one in the list.
        category(1, "documents_category_invoices", 2);
        Category deleted = category(2, "documents_category_various", 1);
        deleted.deleted = new Date();
        // A soft delete is only a set deleted date written with update; the row stays.
        db.categoryDao().update(deleted);

        List<Category> all = value(db.categoryDao().findAll());
        assertEquals(1, all.size());
        assertEquals(1, all.get(0).id);
        // The by-id lookup hides the soft-deleted row while existsById still finds it.
        assertNull(db.categoryDao().findCategoryById(2));
        assertTrue(db.categoryDao().existsById(2));
    }

    @Test
    public void movingADocumentChangesItsCategory() {
        category(1, "documents_category_invoices", 1);
        category(2, "documents_category_various", 2);
        Document document = document("Bill", 1, new Photo());
        DocumentWithCategoryAndPhotos loaded = value(db.documentWithCategoryAndPhotosDao().findById(document.id));

        // The move goes through the embedded _document's categoryId and the combined DAO's update.
        loaded._document.categoryId = 2;
        db.documentWithCategoryAndPhotosDao().update(loaded);

        assertTrue(value(db.documentWithCategoryAndPhotosDao().findByCategory(1)).isEmpty());
        assertEquals(document.id, value(db.documentWithCategoryAndPhotosDao().findByCategory(2)).get(0).getId());
        List<CategoryWithDocuments> categories = value(db.categoryWithDocumentsDao().findAllCategoriesWithDocuments());
        // With sort 1 and 2 the assertions expect category 1 at index 0, now with no documents,
        // and category 2 at index 1 with the moved one.
        assertEquals(0, categories.get(0).getDocumentsCount());
        assertEquals(1, categories.get(1).getDocumentsCount());
        // The last added document reports its new category, so that query reads the current
        // category, not the one given at insert.
        assertEquals(2, value(db.documentDao().getLastAddedDocument()).getCategory().id);
    }

    @Test
    public void deletingADocumentRemovesItsPhotosDespiteTheForeignKey() {
        category(1, "documents_category_invoices", 1);
        Document kept = document("Kept", 1, new Photo());
        // The deleted document has two photos and the kept one one, so a leftover photo or a
        // wrongly removed one changes the counts below.
        Document gone = document("Gone", 1, new Photo(), new Photo());
        DocumentWithCategoryAndPhotos loaded = value(db.documentWithCategoryAndPhotosDao().findById(gone.id));

        // delete takes a list of loaded documents with their photos.
        db.documentWithCategoryAndPhotosDao().delete(Collections.singletonList(loaded));

        assertEquals(Collections.singletonList(kept), db.documentDao().findAllDocuments());
        assertNull(db.documentWithPhotosDao().getDocumentWithPhotos(gone.id));
        // The kept document's single photo is untouched by the other document's delete.
        assertEquals(1, db.documentWithPhotosDao().getDocumentWithPhotos(kept.id).photos.size());
    }
}
