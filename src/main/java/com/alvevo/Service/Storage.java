/*
 * Singleton wrapper over a private SharedPreferences file named default_settings, keyed by the
 * names of the Key enum. Each put or remove opens its own editor and commits it synchronously.
 * After edit(), writes instead collect on one shared editor until commit() writes them together.
 * Doubles are stored as strings and parsed back on read.
 */
package com.alvevo.Service;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvevo.AppController;

public class Storage {

    /**
     * The constant names are the stored preference keys, so renaming one orphans the value saved
     * under the old name.
     */
    public enum Key {

        KEY_PREVIOUS_TOPIC_SELLER,
        KEY_PREVIOUS_TOPIC_USER,


    }

    /**
     * Created lazily, without synchronisation, by the first getInstance call, from the application
     * context.
     */
    private static Storage instance;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * True between edit() and commit(). It stops ensureEditor and commitEditor from replacing or
     * committing the batch editor.
     */
    private boolean editing = false;

    private Storage(Context context) {
        preferences = context.getSharedPreferences("default_settings", Context.MODE_PRIVATE);
    }

    public static Storage getInstance() {
        if (instance == null) instance = new Storage(AppController.getInstance().getApplicationContext());
        return instance;
    }

    //region Setters
    public void put(Key key, String value) {  ensureEditor(); editor.putString(key.name(), value);  commitEditor();}
    public void put(Key key, int value) {     ensureEditor(); editor.putInt(key.name(), value);     commitEditor();}
    public void put(Key key, boolean value) { ensureEditor(); editor.putBoolean(key.name(), value); commitEditor();}
    public void put(Key key, float value) {   ensureEditor(); editor.putFloat(key.name(), value);   commitEditor();}
    /**
     * SharedPreferences has no double type, so the value is kept as its String.valueOf text (2.5
     * is saved as "2.5") and read back by getDouble.
     */
    public void put(Key key, double value) {   ensureEditor(); editor.putString(key.name(), String.valueOf(value));   commitEditor();}
    public void put(Key key, long value) {    ensureEditor(); editor.putLong(key.name(), value);    commitEditor();}
    //endregion

    //region Getters
    public String getString(Key key, String defValue) { return preferences.getString(key.name(), defValue); }
    public String getString(Key key) { return preferences.getString(key.name(), null); }
    public int getInt(Key key) { return preferences.getInt(key.name(), 0); }
    public int getInt(Key key, int defValue) { return preferences.getInt(key.name(), defValue); }
    public long getLong(Key key) { return preferences.getLong(key.name(), 0); }
    public long getLong(Key key, long defValue) { return preferences.getLong(key.name(), defValue); }
    public float getFloat(Key key) { return preferences.getFloat(key.name(), 0); }
    public float getFloat(Key key, float defValue) { return preferences.getFloat(key.name(), defValue); }
    public double getDouble(Key key) { return getDouble(key, 0); }
    public double getDouble(Key key, double defValue)
    {
        try
        {
            // When nothing is stored, the default's own text is parsed, which returns the default.
            // A stored string that does not parse also returns the default.
            return Double.valueOf(preferences.getString(key.name(), String.valueOf(defValue)));
        }
        catch (NumberFormatException e)
        {
            return defValue;
        }
    }
    public boolean getBoolean(Key key, boolean defValue) { return preferences.getBoolean(key.name(), defValue); }
    public boolean getBoolean(Key key) { return preferences.getBoolean(key.name(), false); }
    //endregion

    public void remove(Key... keys) {
        // All listed keys are removed in one commit; with no keys, an empty edit is committed.
        ensureEditor();
        for (Key key : keys) {
            editor.remove(key.name());
        }
        commitEditor();
    }

    public void clear() {
        ensureEditor();
        // Empties the whole preferences file, including keys that are not in Key.
        editor.clear();
        commitEditor();
    }

    public void edit(){
        // A second edit() before commit() replaces the editor, and the first batch's uncommitted
        // changes are lost.
        editing = true;
        editor = preferences.edit();
    }

    public void commit(){
        // Must follow edit(); otherwise editor is null and commit() throws NullPointerException.
        editing = false;
        editor.commit();
        editor = null;
    }

    private void ensureEditor() {
        // During a batch, or while an editor is already open, the existing editor is reused.
        if (editing || editor != null) return;
        editor = preferences.edit();
    }

    private void commitEditor() {
        // Inside a batch the commit is deferred to commit(); outside one, each write is committed
        // at once.
        if (editing || editor == null) return;
        editor.commit();
        editor = null;
    }
}
