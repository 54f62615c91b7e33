/*
 * Lists every file under external storage whose extension matches the types passed in the intent,
 * sorted by name, and returns the one the user picks to the caller. onCreate binds the views,
 * builds the adapter over the files list and only then fills that list, because refreshList calls
 * notifyDataSetChanged on the adapter. Picking a file returns its file URI with RESULT_OK;
 * pressing back sets RESULT_CANCELED.
 */
package com.brivator.MSGSend.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivator.MSGSend.R;
import com.brivator.MSGSend.adapter.FileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class FileExplorer extends AppCompatActivity implements FileAdapter.FileSelectListener {

    /**
     * Handed to the adapter in setupRecyclerView, then filled and sorted in place by loadFiles and
     * refreshList.
     */
    private List<File> files = new ArrayList<>();
    private RecyclerView recyclerView;
    private String[] fileTypes;
    private FileAdapter adapter;
    private TextView noFilesText;

    private void loadFiles() {
        try {
            // Recursive search from the storage root; when the FILE_TYPE extra is absent,
            // fileTypes is null and commons-io lists every file. Any failure leaves the list
            // empty, so the no-files text is shown.
            files.addAll(FileUtils.listFiles(Environment.getExternalStorageDirectory(), fileTypes, true));
        } catch (Exception e) {
            //do nothing
        }
        refreshList();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileAdapter(this, this, files);
        recyclerView.setAdapter(adapter);
    }

    private void refreshList() {
        if (files.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noFilesText.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noFilesText.setVisibility(View.VISIBLE);
            noFilesText.setText("No File Found");
        }
        // Case-insensitive name order, e.g. b.pdf sorts before C.pdf.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFileSelected(File selectedFile) {
        Intent result = new Intent();
        result.setData(Uri.fromFile(selectedFile));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_explorer);
        fileTypes = getIntent().getStringArrayExtra("FILE_TYPE");
        recyclerView = findViewById(R.id.files_list_view);
        noFilesText = findViewById(R.id.no_external_card);
        setupRecyclerView();
        loadFiles();
    }
}
