/*
 * Room entity for the note table that can also render its text fields as a small HTML fragment.
 */
package de.i42.notfallapp2.countryinfo.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity(
    tableName = "note"
)
public class Note {
    @PrimaryKey
    public int id;

    @ColumnInfo(name = "category_id")
    public int categoryId;

    @ColumnInfo(name = "type_id")
    public int typeId;

    public String headline;

    @ColumnInfo(name = "short_text")
    public String shortText;

    public String text;

    public String source;

    public Date start;

    public Date end;

    public String location;

    public double latitude;

    public double longitude;

    public int radius;

    /**
     * Emits up to four blocks in fixed order: headline as h1, then shortText, text and source as
     * paragraphs. With headline "A", text "B" and the rest null, the result is
     * "<h1>A</h1>\n<p>B</p>\n".
     */
    public String toHtml() {
        StringBuilder builder = new StringBuilder();

        appendText(builder, headline, "<h1>%s</h1>\n");
        appendText(builder, shortText, "<p>%s</p>\n");
        appendText(builder, text, "<p>%s</p>\n");
        appendText(builder, source, "<p>%s</p>\n");

        return builder.toString();
    }

    private void appendText(StringBuilder stringBuilder, String text, String format) {
        // Skips both a real null and the literal four-character string "null".
        if(text != null &&
                !text.equals("null")) {
            stringBuilder.append(String.format(format, text));
        }
    }
}
