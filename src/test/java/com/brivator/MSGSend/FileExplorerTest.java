/*
 * Checks that FileExplorer lists files with the extensions passed in its FILE_TYPE extra from
 * anywhere under external storage, and returns the tapped file. open builds the explorer with
 * xlsx, xls and csv allowed, so it must be called after the files are made. The test opens it once
 * on empty storage and again after creating files.
 */
package com.brivator.MSGSend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivator.MSGSend.activities.FileExplorer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {

    static File makeFile(String path, String text) throws IOException {
        // Paths are relative to the external storage root, and missing parent folders are created.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    static FileExplorer open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileExplorer.class)
                .putExtra("FILE_TYPE", new String[]{"xlsx", "xls", "csv"});
        return Robolectric.buildActivity(FileExplorer.class, intent).setup().get();
    }

    @Test
    public void listsTheMatchingFilesByNameAndReturnsThePickedOne() throws IOException {
        // With no matching file the screen shows "No File Found".
        FileExplorer empty = open();
        assertEquals("No File Found", ((TextView) empty.findViewById(R.id.no_external_card)).getText().toString());

        makeFile("numbers/b.csv", "5550002,Bob");
        File first = makeFile("a.csv", "5550001,Ann");
        makeFile("Documents/C.xlsx", "");
        makeFile("notes.txt", "not listed");
        FileExplorer explorer = open();
        assertEquals(View.GONE, explorer.findViewById(R.id.no_external_card).getVisibility());
        RecyclerView list = explorer.findViewById(R.id.files_list_view);
        // Files in subfolders are found, notes.txt is left out, and names sort without regard to
        // case, so "C.xlsx" follows "b.csv".
        String[] names = {"a.csv", "b.csv", "C.xlsx"};
        assertEquals(names.length, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.file_name)).getText().toString());
        }
        // "5550001,Ann" is 11 bytes, so the details begin with the size.
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.file_details)).getText().toString().startsWith("11  Bytes  |  "));

        // A tap sets RESULT_OK with the file's Uri as data and finishes the explorer.
        list.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        assertEquals(Uri.fromFile(first), shadowOf(explorer).getResultIntent().getData());
        assertTrue(explorer.isFinishing());
    }
}
