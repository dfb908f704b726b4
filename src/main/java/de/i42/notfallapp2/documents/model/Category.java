/*
 * Models a document category stored in the Room table category and builds the initial category
 * list. populateData reads the bundled JSON raw resource through loadCategoryRawResource. It then
 * appends the read-only user documents category when DocumentsHelper reports it visible, and gives
 * every entry a random uuid. The name field holds a string resource key, which getName(Context)
 * resolves to display text at runtime.
 */
package de.i42.notfallapp2.documents.model;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.documents.utils.DocumentsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

@Entity(tableName = "category")
public class Category implements Serializable {
    @PrimaryKey(autoGenerate = true)
    public long id;
    /**
     * Account: Id to communicate with the backend.
     */
    public String uuid;
    /**
     * Date created, immutable
     */
    public Date created;
    /**
     * Date updated
     */
    public Date updated;
    /**
     * Date soft deleted, means deleted from user
     */
    public Date deleted;
    /**
     * Identifier for Strings values
     */
    private String name;
    /**
     * Display order; the CategoryDao queries sort categories by this value ascending.
     */
    public int sort;
    /**
     * 0: false, 1: true
     * Is a user documents category
     */
    @ColumnInfo(name = "read_only")
    public int readOnly = 0;

    public static final int NONE = -1;

    public String getName() {
        return name;
    }

    public String getName(Context context) {
        Resources resources = context.getResources();
        // name must be the key of a string resource in the app package; getIdentifier returns 0
        // for an unknown key, and getString then throws Resources.NotFoundException.
        int resID = resources.getIdentifier(name, "string", context.getPackageName());
        return context.getString(resID);
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isReadOnly() {
        return readOnly == 1;
    }

    /**
     * Equality uses only the database id, so two categories not yet inserted (both id 0) count as
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof Category)) return false;

        Category reference = (Category) obj;
        return this.id == reference.id;
    }

    /**
     * Create initial data for categories
     * @param context Context the context
     * @return a new array of {@link Category}
     */
    public static List<Category> populateData(@NonNull final Context context){
        List<Category> categories = loadCategoriesFromRawAndUser(context);
        // Add an uuid
        for (int i = 0; i < categories.size(); i++) {
            // Every category, the appended user category included, gets a fresh random uuid; any
            // uuid read from the JSON is overwritten here.
            categories.get(i).uuid = UUID.randomUUID().toString();
        }
        return categories;
    }

    private static List<Category> loadCategoriesFromRawAndUser(@NonNull final Context context){
        List<Category> categories = loadCategoryRawResource(context);
        if (DocumentsHelper.isUserDocumentCategoryVisible(context)) {
            categories.add(createUserDocumentsCategory());
        }
        return categories;
    }

    @NonNull
    public static List<Category> loadCategoryRawResource(@NonNull final Context context){
        Resources resources = context.getResources();
        InputStream inputStream = resources.openRawResource(R.raw.categories);
        try {
            // Gson fills fields by reflection, the private name included, and the TypeToken keeps
            // the element type Category that a plain class literal would lose.
            String json = IOUtils.toString(inputStream);
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<Category>>() {}.getType();
            return gson.fromJson(json, listType);
        } catch(IOException ex){
            ex.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        // Reached only when reading fails, so callers get an empty list instead of an exception;
        // the finally block has already closed the stream.
        return new ArrayList<>();
    }

    private static Category createUserDocumentsCategory() {
        Category userCategory = new Category();
        userCategory.setName("documents_category_user_documents");
        userCategory.sort = 100;
        // Read-only flag 1 is what CategoryDao.findUserCategoryByName filters on to find this
        // category again.
        userCategory.readOnly = 1;
        return userCategory;
    }

}
