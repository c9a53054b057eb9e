/*
 * Browses the local database rows as a list, one directory level at a time, with menu actions to
 * add a test row, clear the table, count rows, copy the database file to or from external storage,
 * and filter by a typed where clause. Each query result goes through fillData, which rebuilds
 * recordItem and resets the adapter, and the click listener reads recordItem back by position.
 * Opening a directory pushes onto previousPath and previousCloud and raises level, and the back
 * key undoes all three, so they must change together.
 */
package com.galmefen.multi.cloud.storage.system;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

/**
 * A list view over the local database where a short click on a directory
 * entry opens its children and the back key returns to the parent level.
 */

public class Activity_DatabaseView extends ListActivity {

    /**
     * Id of the add item. The other menu items use the literal ids 2 to 7 in both menu methods, so
     * those numbers must stay distinct from it and match between the two methods.
     */
    public static final int INSERT_ID = Menu.FIRST;
    private SqlAdapter mDbHelper;
    private Cursor c;
    /**
     * Counter for the names of rows added from the menu.
     */
    private int mRowNumber = 1;
    private ListView lv;
    /**
     * Display names of rows whose name contains ".split". fillData adds them here and keeps those
     * rows out of recordItem, so they are not listed.
     */
    ArrayList<String> specialItem = new ArrayList<String>();
    HashMap<String, Object> specialMap = new HashMap<String, Object>();
    /**
     * The adapter's backing list, which fillData clears and refills. Index k is the row at list
     * position k, and the click listener relies on that.
     */
    ArrayList<HashMap<String, Object>> recordItem = new ArrayList<HashMap<String, Object>>();
    /**
     * Directory depth: 0 shows every row, and each opened directory adds one. fetchChildren uses
     * it to build its depth pattern.
     */
    int level = 0;
    /**
     * Stacks kept parallel to level: entry k is the folder and cloud to show when going back to
     * level k. Entry 0 is the "base" placeholder, because level 0 shows all rows instead.
     */
    ArrayList<String> previousPath = new ArrayList<String>();
    ArrayList<String> previousCloud = new ArrayList<String>();
    /**
     * globalpath of the directory currently listed; it is empty at level 0 until a directory is
     * opened.
     */
    String currentPath = "";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled; any other key returns false without calling the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Log.e("level", "" + level);
            if (level == 0) {
                mDbHelper.close();// must close db connection
                finish();
                return true;
            } else {
                // Example: after opening A and then B inside it, level is 2 and previousPath is
                // ["base", A]. One back gives level 1, shows A again and leaves ["base"]. A second
                // back gives level 0, pops "base" and reloads all rows.
                level--;
                if (level != 0) {
                    // get(level) reads the last entry, because the list size equals the level
                    // before the decrement, so it must be read before the removal below.
                    String globalpath = previousPath.get(level);
                    String cloud = previousCloud.get(level);
                    currentPath = globalpath; // the folder shown again, pushed when a subfolder opens
                    previousPath.remove(previousPath.size() - 1);
                    previousCloud.remove(previousCloud.size() - 1);
                    c = fetchChildren(globalpath, cloud);
                } else {
                    previousPath.remove(previousPath.size() - 1);
                    previousCloud.remove(previousCloud.size() - 1);
                    c = mDbHelper.fetchAllNotes();
                }
                fillData(c);
                return false;
            }
        } else
            return false;
    }

    // The rows of a directory at the current level, for opening it and for coming back to it.
    private Cursor fetchChildren(String globalpath, String cloud) {
        String special = "%";
        // special limits depth by counting slashes. After entering the first directory,
        // level is 1 and special is "%/%/%": special + "_" leaves out the globalpaths with
        // something after a second slash (files and folders one level further down),
        // while subfolders such as "docs/sub/" stay. At level 2 it is "%/%/%/%".
        for (int i = 0; i < level + 1; i++) {
            special += "/%";
        }
        // Keeps rows in the same cloud whose globalpath starts with the folder's own, leaves out
        // the folder row itself, and drops deeper rows through the NOT LIKE pattern. Every
        // inserted value except special, which holds only % and /, passes through sqlQuote.
        return mDbHelper.fetchSomeNotes("globalpath != '" + sqlQuote(globalpath)
                + "'AND globalpath LIKE '" + sqlQuote(globalpath)
                + "%' AND cloud ='" + sqlQuote(cloud)
                + "' AND globalpath NOT LIKE '" + special + "_'");
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String sqlQuote(String value) {
        // Example: it's becomes it''s, which SQL reads back as it's; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);
        lv = getListView();
        lv.setLongClickable(true);
        lv.setOnItemClickListener(new ShortClickListener());

        // The helper is opened before the first fetch. It is closed by the back key at level 0,
        // or in onDestroy when the activity ends another way.
        mDbHelper = new SqlAdapter(this);
        mDbHelper.open();
        c = mDbHelper.fetchAllNotes();
        fillData(c);
    }

    @Override
    protected void onDestroy() {
        mDbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, INSERT_ID, 0, "Add Item");
        menu.add(0, 2, 0, "Delete/Drop Table");
        menu.add(0, 3, 0, "Get Total");
        SubMenu sub = menu.addSubMenu("Export/Import DB");
        sub.add(0, 4, 0, "Export Database");
        sub.add(0, 5, 0, "Import Database");
        menu.add(0, 6, 0, "Sort");// TODO
        menu.add(0, 7, 0, "Filter SQL");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case INSERT_ID:
            createTestRow();
            // Returns true at once, so unlike the other items it does not reach the superclass
            // call below.
            return true;
        case 2:// DELETE ALL ROWS AND DROP THE TABLE
            int count;
            // Rows are deleted before the drop so the count can be shown, and then the list is
            // reloaded.
            count = mDbHelper.deleteTable();
            showToast("Total rows deleted: " + count, Toast.LENGTH_SHORT);
            mDbHelper.dropTable();
            c = mDbHelper.fetchAllNotes();
            fillData(c);
            break;
        case 3:// GET DB COUNT
            int current = mDbHelper.getCurrent();
            showToast("Total row counts: " + current, Toast.LENGTH_SHORT);
            break;
        case 4:
            // Export and import failures are printed to the log and shown in a toast.
            try {
                exportDatabase();
            } catch (IOException e) {
                e.printStackTrace();
                showToast("Export failed: " + e.getMessage(), Toast.LENGTH_SHORT);
            }
            break;
        case 5:
            // The file is replaced with no connection open on it, then read again into the list.
            mDbHelper.close();
            try {
                importDatabase();
            } catch (IOException e) {
                e.printStackTrace();
                showToast("Import failed: " + e.getMessage(), Toast.LENGTH_SHORT);
            }
            // Reopened whether or not the copy failed, so the fetch below runs on an open helper.
            mDbHelper.open();
            c = mDbHelper.fetchAllNotes();
            fillData(c);
            break;
        case 6:
            showToast("TODO SORT", Toast.LENGTH_SHORT);
            break;
        case 7:
            sqlWhere();
            break;
        default:
            // nothing
            break;
        }
        // Every case that breaks, and the default, ends here and passes the item to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a dialog whose text is used as the whole where clause of fetchSomeNotes, in the form
     * of the example message; Cancel does nothing.
     */
    private void sqlWhere() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("SQL where clause");
        alert.setMessage("Example name='what' or cloud='dropbox'");
        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setId(0);
        alert.setView(input);
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                if (value != null) {
                    // If fetchSomeNotes throws, fillData is skipped and the list keeps its current
                    // rows; only the stack trace is printed.
                    try {
                        c = mDbHelper.fetchSomeNotes(value);
                        fillData(c);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        alert.create().show();
    }

    private void createTestRow() {
        // The name uses the counter before it increments: the first call makes "Note 1" and leaves
        // mRowNumber at 2.
        String noteName = "Note " + mRowNumber++;
        mDbHelper.createNote(noteName, "PATH", 100, "FILE", "SPLITTED",
                R.drawable.dropbox);
        c = mDbHelper.fetchAllNotes();
        fillData(c);
    }

    /**
     * Builds one map per row keyed by column name and binds seven of the keys to the row layout.
     * Among the unbound keys, path, cloud and isdir are read back by the click listener.
     */
    private void fillData(Cursor c) {
        recordItem.clear();
        // The activity takes over the cursor's lifecycle, deactivating it on stop and requerying
        // it on restart.
        startManagingCursor(c);
        // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop does not run
        // and the list ends up empty.
        c.moveToFirst();
        while (c.isAfterLast() == false) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            String name = c.getString(c.getColumnIndex("name"));
            // Example: "report.pdf.split0.zip" splits into "report.pdf" and "0.zip", so the name
            // becomes "report.pdf.zip" and part 0 is added as is. "report.pdf.split2" becomes
            // "report.pdf.2".
            if (name.contains(".split")) {
                String[] temp = name.split(".split");
                name = temp[0];
                if (temp.length > 1) {
                    if (temp[1].contains(".zip")) {
                        name += ".zip";
                    }
                    if (temp[1].contains(".enc")) {
                        name += ".enc";
                    }
                    // Only the first character after the marker is read as the part number.
                    int i = Integer.valueOf(temp[1].substring(0, 1));
                    if (i == 0) {
                        specialItem.add(name);
                    } else {
                        specialItem.add(name + "." + i);
                    }
                }
            } else {
                // CUSTOM FILL DATA
                map.put("name", name);
                map.put("size",
                        c.getString(c.getColumnIndex("size")));
                map.put("ssize",
                        c.getString(c.getColumnIndex("ssize")));
                map.put("type",
                        c.getString(c.getColumnIndex("type")));
                map.put("mode",
                        c.getString(c.getColumnIndex("mode")));
                map.put("pic",
                        c.getString(c.getColumnIndex("pic")));
                map.put("cloud_pic",
                        c.getString(c.getColumnIndex("cloud_pic")));
                map.put("path",
                        c.getString(c.getColumnIndex("path")));
                map.put("cloud",
                        c.getString(c.getColumnIndex("cloud")));
                map.put("globalpath",
                        c.getString(c.getColumnIndex("globalpath")));
                map.put("isdir",
                        c.getString(c.getColumnIndex("isdir")));
                map.put("ischild",
                        c.getString(c.getColumnIndex("ischild")));
                // add map to recordItem
                recordItem.add(map);
            }
            c.moveToNext();
        }
        SimpleAdapter adapter;

        // The from and to arrays pair by position, from name with R.id.name through globalpath
        // with R.id.path. The pic strings go to image views, which SimpleAdapter reads as a
        // resource id or else as a URI.
        adapter = new SimpleAdapter(this, recordItem, R.layout.list_row,
                new String[] { "name", "type",
                        "pic", "ssize",
                        "cloud_pic", "mode",
                        "globalpath" },
                new int[] { R.id.name, R.id.type, R.id.list_image, R.id.size,
                        R.id.cloud_image, R.id.mode, R.id.path });
        setListAdapter(adapter);
    }

    // CUSTOM SORT COMPARATOR
    public class ComparatorName implements Comparator<HashMap<String, Object>> {

        @Override
        public int compare(HashMap<String, Object> object1,
                HashMap<String, Object> object2) {
            // Orders maps by their name strings in String.compareTo order, where uppercase letters
            // sort before lowercase.
            String value1 = (String) object1.get("name");
            String value2 = (String) object2.get("name");
            return value1.compareTo(value2);
        }

    }

    private class ShortClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // position indexes recordItem directly; this holds because fillData built the adapter
            // from that same list, in order.
            map = recordItem.get(position);
            String name = (String) map.get("name");
            String path = (String) map.get("path");
            String isdir = (String) map.get("isdir");
            String globalpath = (String) map.get("globalpath");
            String cloud = (String) map.get("cloud");
            Log.e("name", name);
            Log.e("path", path);
            Log.e("globalpath", String.valueOf(globalpath)); // a device throws on a null message
            Log.e("cloud", cloud);
            // Only rows whose isdir text is "1" react; a click on any other row does nothing.
            if ("1".equalsIgnoreCase(isdir)) {
                if (level == 0) {
                    // At level 0 the placeholder "base" is pushed so that stack index k still
                    // matches level k. At deeper levels the folder being left is pushed with the
                    // clicked row's cloud.
                    previousPath.add("base");
                    previousCloud.add("base");
                    currentPath = globalpath;
                } else {
                    previousPath.add(currentPath);
                    previousCloud.add(cloud);
                    currentPath = globalpath;
                }
                // level rises before fetchChildren, whose depth pattern adds level + 1 slash
                // groups.
                level++;
                c = fetchChildren(globalpath, cloud);
                fillData(c);
            }
        }

    }

    /**
     * Copies the app's private database file named data to data.sqlite at the root of external
     * storage, 1 KB at a time. A missing source makes FileInputStream throw, and the menu handler
     * turns that into a toast.
     */
    public void exportDatabase() throws IOException {

        File sd_db = new File(Environment.getDataDirectory()
                + "/data/com.galmefen.multi.cloud.storage.system/databases/data");

        FileInputStream fis = new FileInputStream(sd_db);

        String outFileName = Environment.getExternalStorageDirectory()
                + "/data.sqlite";

        // Open the destination file as the output stream
        OutputStream output = new FileOutputStream(outFileName);

        // Transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of file, which ends the loop; each pass writes only the bytes
        // actually read.
        while ((length = fis.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }

        // Close the streams
        output.flush();
        output.close();
        fis.close();
    }

    /**
     * The same copy in the other direction, from data.sqlite on external storage over the private
     * database file.
     */
    public void importDatabase() throws IOException {

        File sd_db = new File(Environment.getExternalStorageDirectory()
                + "/data.sqlite");

        // If data.sqlite is absent this throws before the output is opened, so the database file
        // is left untouched.
        FileInputStream fis = new FileInputStream(sd_db);

        // This overwrites the database file in place; the caller closes the helper first.
        String outFileName = Environment.getDataDirectory()
                + "/data/com.galmefen.multi.cloud.storage.system/databases/data";

        // Open the db as the output stream
        OutputStream output = new FileOutputStream(outFileName);

        // Transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        while ((length = fis.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }

        // Close the streams
        output.flush();
        output.close();
        fis.close();
    }

    public void REFRESH(View view) {
        showToast("TODO REFRESH", Toast.LENGTH_SHORT);
    }

    private void showToast(String in, int i) {
        Toast t = Toast.makeText(getApplicationContext(), in, i);
        t.show();
    }
}
