/*
 * Browses a folder tree from a root passed in the arguments, either a file system path or, when
 * isUri is set, a document tree URI string. On resume it resets to the root and loads it through
 * FileListLoader with the loading dialog shown. isBackAllowed walks up one level: it computes the
 * parent of currentPath in the matching form, updates currentPath, starts loading the parent and
 * reports whether it did so. FileAdapter only draws the items it is given; loaded lists reach it
 * through the listeners passed to the loader.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.item.ItemFile;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import timber.log.Timber;

public class FileEncryptionBrowserFragment extends BaseFragment {
    /**
     * Null when no arguments were set, in which case onResume loads nothing.
     */
    private String rootPath;

    /**
     * Selects how paths are interpreted: tree URI strings navigated with DocumentFile, or plain
     * file paths navigated with File.
     */
    boolean isUri;
    /**
     * The folder currently shown; reset to rootPath on each resume and moved up by isBackAllowed.
     */
    String currentPath;

    ProgressDialog progressDialog;

    FileAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are absent when the fragment is built with the plain constructor instead of
        // newInstance.
        Bundle bundle = getArguments();
        if (bundle != null) {
            rootPath = bundle.getString("rootPath");
            isUri = bundle.getBoolean("isUri");
        }
    }

    /**
     * Storing the values as fragment arguments lets onCreate read them back, including after the
     * system recreates the fragment.
     */
    static FileEncryptionBrowserFragment newInstance(String rootPath, boolean isUri) {
        FileEncryptionBrowserFragment fragment = new FileEncryptionBrowserFragment();
        Bundle arguments = new Bundle();
        arguments.putString("rootPath", rootPath);
        arguments.putBoolean("isUri", isUri);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_encryption_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new FileAdapter();

        RecyclerView recyclerView = view.findViewById(R.id.rv_content);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new FileItemClickListener(this)));
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!TextUtils.isEmpty(rootPath)) {
            // Each resume restarts at the root, not at the subfolder last shown.
            currentPath = rootPath;

            showLoadingDialog();
            new FileListLoader(rootPath, isUri, new RootListRefreshListener(this)).execute();
        }
    }

    @Override
    public boolean isBackAllowed() {
        // Returns false when there is no current path or it is already the root, and true once it
        // has started loading a parent folder.
        Timber.d("Status: onBackPressed = %s", currentPath);

        if (TextUtils.isEmpty(currentPath) || currentPath.equals(rootPath)) {
            return false;
        }

        String parentPath = null;
        if (isUri) {
            // Starts from the document at the tree root; the loop below descends from there.
            DocumentFile documentFile = DocumentFile.fromTreeUri(context, Uri.parse(currentPath));

            try {
                // The URI string is percent-encoded, so it is decoded before splitting on the
                // colon and slashes of the document ID.
                String decodedPath = URLDecoder.decode(currentPath, "utf-8");
                // A decoded ID ending in a colon, such as "primary:", is the volume root, which
                // has no parent inside the tree.
                if (decodedPath.endsWith(":")) {
                    return false;
                }

                // For a decoded ID "primary:Docs/Work" this yields "Docs/Work", split into
                // ["Docs", "Work"].
                String prefix = decodedPath.substring(decodedPath.lastIndexOf(":") + 1);
                String[] paths = prefix.split("/");
                // Descends through every segment except the last, so ["Docs", "Work"] takes one
                // step to "Docs", and ["Docs"] takes none and leaves the tree root as the parent.
                // Once a segment is not found, documentFile stays null.
                for (int i = 0; i < paths.length - 1; i++) {
                    if (documentFile != null) {
                        documentFile = documentFile.findFile(paths[i]);
                    }
                }

                // parentPath stays null when the walk failed to find a segment.
                if (documentFile != null) {
                    parentPath = documentFile.getUri().toString();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // For "/storage/emulated/0/Docs" the parent is "/storage/emulated/0"; getParentFile
            // returns null only for a path with no parent component.
            File file = new File(currentPath);
            if (file.getParentFile() != null) {
                parentPath = file.getParentFile().getAbsolutePath();
            }
        }

        // currentPath is moved before the load starts, so another back press during loading goes
        // up from the new folder.
        currentPath = parentPath;
        showLoadingDialog();
        new FileListLoader(parentPath, isUri, new ParentListRefreshListener(this)).execute();

        return true;
    }

    class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
        /**
         * addAll appends, so callers replacing the contents must call clear first.
         */
        List<ItemFile> items = new ArrayList<>();

        public FileAdapter() {
        }

        public void clear() {
            items.clear();
        }

        public void addAll(List<ItemFile> files) {
            this.items.addAll(files);
        }

        @Override
        public void onBindViewHolder(FileViewHolder holder, int position) {
            ItemFile file = items.get(position);

            holder.nameView.setText(file.getName());
            holder.icon.setImageResource((file.getFileType() == ItemFile.FileType.TYPE_FOLDER) ? R.mipmap.ic_folder : R.mipmap.ic_file);

            // Both branches set visibility because holders are recycled; a folder row reusing a
            // file row's holder would otherwise keep a lock icon.
            if (file.getFileType() == ItemFile.FileType.TYPE_FOLDER) {
                holder.lockIcon.setVisibility(View.GONE);
            } else {
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.lockIcon.setImageResource(file.isEncrypted() ? R.mipmap.ic_lock : R.mipmap.ic_unlock);
            }
        }

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_file_encryption, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class FileViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            ImageView lockIcon;
            TextView nameView;

            public FileViewHolder(View view) {
                super(view);

                icon = view.findViewById(R.id.iv_icon);
                lockIcon = view.findViewById(R.id.iv_lock);
                nameView = view.findViewById(R.id.tv_name);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("Status: onActivityResult = %d,%d", requestCode, resultCode);

        // On a picked tree, takes a persistable read and write grant so access to that tree
        // outlives this process.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && data != null && data.getData() != null) {
                context.getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }
}
