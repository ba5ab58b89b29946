package core.mvp.base;

/**
 * A interface means the Model that can be loaded and holds the list of VSCommonItem
 */
public interface ListModel {
    /**
     * Number of data rows, not counting header, footer or loading rows.
     */
    int getListItemCount();

    boolean hasMoreToLoad();

    Object getItem(int index);

    int getItemType(int index);

    /**
     * Returns either one VSCommonItem or a LinkedList of them; BaseModel refreshes the row for
     * each adapter_position it gets back.
     */
    Object updateItemValue(String key, int value);

    void onDestroy();
}
