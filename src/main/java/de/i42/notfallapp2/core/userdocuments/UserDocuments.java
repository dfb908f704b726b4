/*
 * Declares four string constants, each prefixed with "UserDocuments." and grouped in the nested
 * Keys class; the outer class holds nothing else.
 */
package de.i42.notfallapp2.core.userdocuments;

public class UserDocuments {

    public static class Keys {
        public static final String USER_CATEGORY_ID = "UserDocuments.UserCategoryId";
        public static final String LIST_SIZE = "UserDocuments.List.Size";
        public static final String ITEM_NAME = "UserDocuments.List.Item.Name";
        public static final String ITEM_ID = "UserDocuments.List.Item.Id";
    }

}
