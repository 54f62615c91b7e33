/*
 * Lists files with a type icon, name, size and last-modified time, and passes a tapped row's File
 * to FileSelectListener. Each holder loads its three icons and builds its own formatters once.
 * bind then fills the row from the caller's list at the given position.
 */
package com.brivator.MSGSend.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivator.MSGSend.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    private Context context;
    private FileSelectListener listener;
    private List<File> files;

    public interface FileSelectListener {
        void onFileSelected(File file);
    }

    public FileAdapter(Context context, FileSelectListener listener, List<File> newFiles) {
        this.context = context;
        this.listener = listener;
        this.files = newFiles;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(this.context).inflate(R.layout.file_explorer_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        /**
         * Icons by index: 0 for names ending "xlsx", 1 for "xls", 2 for "csv".
         */
        private Drawable[] icons = new Drawable[3];
        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yy  hh:mm:ss aaa", Locale.getDefault());
        private DecimalFormat sizeFormat = new DecimalFormat("#.#");
        private TextView nameView;
        private TextView detailsView;
        private ImageView iconView;

        FileViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.file_name);
            detailsView = itemView.findViewById(R.id.file_details);
            iconView = itemView.findViewById(R.id.file_type_icon);
            icons[0] = context.getResources().getDrawable(R.drawable.ic_xlsx);
            icons[1] = context.getResources().getDrawable(R.drawable.ic_xls);
            icons[2] = context.getResources().getDrawable(R.drawable.ic_file_csv);
        }

        /**
         * Below 1024 bytes the raw byte count is shown. From 1024 up to 999999 the size is divided
         * by 1024 for KB, and from 1000000 it is divided by 1000000 for MB, with at most one
         * decimal. For example, 500 gives "500  Bytes", 1536 gives "1.5  KB", 2048 gives "2  KB"
         * and 2500000 gives "2.5  MB".
         */
        private String formatSize(File file) {
            long size = file.length();
            if (size < 1024)
                return size + "  Bytes";
            else if (size >= 1024 && size < 1000000)
                return sizeFormat.format(size / 1024f) + "  KB";
            else if (size >= 1000000)
                return sizeFormat.format(size / 1000000f) + "  MB";
            return null;
        }

        void bind(final Integer position) {
            // Keeps the text after the last "/", so a plain name passes through unchanged.
            String[] nameSplit = files.get(position).getName().split("/");
            String fileName = nameSplit[nameSplit.length - 1];
            // The suffix test is case-sensitive. A name that matches none of the suffixes keeps
            // whatever background the view already had.
            if (fileName.endsWith("xlsx"))
                iconView.setBackground(icons[0]);
            else if (fileName.endsWith("xls"))
                iconView.setBackground(icons[1]);
            else if (fileName.endsWith("csv"))
                iconView.setBackground(icons[2]);
            nameView.setText(fileName);
            // The details read as the size, a bar, then the modified time in the holder's date
            // pattern.
            detailsView.setText(formatSize(files.get(position)) + "  |  " +
                    dateFormat.format(files.get(position).lastModified()));
            // Returns the File object from the list itself, looked up by the bound position when
            // the click happens.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFileSelected(files.get(position));
                }
            });
        }
    }
}
