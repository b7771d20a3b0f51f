/*
 * Lets the user browse storage folders one level at a time and tick the ones to back up, then
 * saves the ticked folders as custom backup folders. onCreateView gathers storage roots, locked
 * application paths and previously chosen folders into three sets, taking them from the arguments
 * or from app settings. These sets are shared by every level of the browser. Each opened folder
 * gets a new FolderAdapter that points back to the adapter it was opened from, and the ".." entry
 * returns to that parent adapter. Checkbox changes update selectedFolders through
 * FolderCheckListener. saveSelection writes that set into the app properties, pairing each folder
 * with the root that contains it.
 */
package com.galravo.backup.DispLogic.listeners;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.devices.AppProperties;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.FileStats;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;
import java.util.logging.Level;

public class FolderPickerFragment extends AbstractFragment {

    private ListView folderList = null;
    private TextView currentFolderView = null;
    Button saveButton = null;
    /**
     * Roots are deduplicated by StorageFile.equals and hashCode, so two paths reported with
     * identical volume statistics count as one root.
     */
    private HashSet<StorageFile> rootSet = new HashSet<StorageFile>();
    /**
     * Folders in this set are shown ticked and cannot be unticked.
     */
    private HashSet<File> appPaths = new HashSet<File>();
    /**
     * This set is filled from stored or passed-in paths, then changed by the checkboxes and read
     * by saveSelection.
     */
    HashSet<File> selectedFolders = new HashSet<File>();
    /**
     * This field always holds the adapter of the level currently shown, so onCreateView can
     * reattach it after the view is recreated.
     */
    private FolderAdapter folderAdapter = null;
    boolean saveEnabled =false;
    private String currentPath ="";
	
    /**
     * Builds the top level of the browser from rootSet, skipping a root whose absolute or
     * canonical path matches one already kept.
     */
    private FolderEntry[] collectRoots(){
        ArrayList<FolderEntry> topLevel = new ArrayList<FolderEntry>();
        for( StorageFile f: rootSet ){
            boolean selected = false;
            for(int i = 0; i<topLevel.size(); ++i){
                try {
                    if (topLevel.get(i).file.getAbsolutePath().equals(f.getAbsolutePath())
                            || topLevel.get(i).file.getAbsolutePath().equals(f.getCanonicalFile().getAbsolutePath())
                            || topLevel.get(i).file.getCanonicalFile().getAbsolutePath().equals(f.getAbsolutePath()) ){
                        selected = true;
                        break;
                    }
                }
                catch(Exception ignored ){
                    if( topLevel.get(i).file.getAbsolutePath().equals(f.getAbsolutePath())){
                        selected = true;
                        break;
                    }
                }
            }
            if( !selected )
            topLevel.add( new FolderEntry(f, null) );
        }
        // With exactly one distinct root, its subfolders are shown directly as the top level,
        // without a ".." entry; with zero or several roots, the roots themselves are listed.
        return (topLevel.size() == 1) ?
                listChildren(topLevel.get(0), true):
                topLevel.toArray(new FolderEntry[0]);
    }

    /**
     * The picture, video and recording directories from the platform config are joined, in that
     * order, into the list of locked paths.
     */
    private String[] getApplicationPaths(){
        Vector<String> paths = new Vector<String>();
        paths.addAll(Arrays.asList(AppSettings.platformConfig.getPictureDirs()));
        paths.addAll(Arrays.asList(AppSettings.platformConfig.getVideoDirs()));
        paths.addAll(Arrays.asList(AppSettings.platformConfig.getRecordingDirs()));
        return paths.toArray(new String[paths.size()]);
    }

    /**
     * The SD card path is offered only together with the base path. If the base path is empty, no
     * default roots are returned even when an SD path exists.
     */
    private String[] getDefaultRoots(){
        String regRoot = AppSettings.platformConfig.getBasePath();
        String sdRoot = AppSettings.platformConfig.getExtSdPath();
        if( !TextUtils.isEmpty( regRoot ) ){
            if( !TextUtils.isEmpty( sdRoot ) ){
                return new String[]{regRoot,sdRoot};
            }
            else{
                return new String[]{regRoot};
            }
        }
        else{
            return new String[]{};
        }
    }

    /**
     * Every selected folder is saved, with its root found by findRootFor, and the properties are
     * persisted before the fragment is finished.
     */
    final void saveSelection(){
        AppProperties.CustomBackupFolders newFolders = new AppProperties.CustomBackupFolders();
        for( File f: selectedFolders ){
            String path = f.getAbsolutePath();
            newFolders.add( new AppProperties.CustomBackupFolder(findRootFor(path), path, DBconstans.ContentType.File ));
        }
        AppSettings.defaultProps.customBackupFolders = newFolders;
        AppSettings.saveProperties();
        finishFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
        View v = inflater.inflate(R.layout.pick_a_folder_fragment,container,false);
        final Bundle bundle = getArguments();
	    // The SD path is refreshed before getDefaultRoots reads it below.
	    AppSettings.platformConfig.refreshExtSdPath();

        // Each argument array, when present, replaces its default source; a missing bundle or key
        // falls back to the platform config or the stored custom folders.
        final String[] roots = bundle == null ? null : bundle.getStringArray( "EXTRA_ROOTS" );
        final String[] appPaths = bundle == null ? null : bundle.getStringArray( "EXTRA_APPLICATION_PATHS" );
        final String[] selectedFolders = bundle == null ? null : bundle.getStringArray( "EXTRA_SELECTED_FOLDERS" );
        final String[] finalRoots = roots != null ? roots : getDefaultRoots();
        final String[] finalAppPaths = appPaths != null ? appPaths : getApplicationPaths();
        final String[] finalSelectedFolders = selectedFolders != null ? selectedFolders : AppSettings.defaultProps.customBackupFolders.getPaths();
        currentFolderView = (TextView) v.findViewById(R.id.pick_a_folder_tv_current_folder);
        folderList = (ListView) v.findViewById(R.id.pick_a_folder_list_folders );
        saveButton = (Button) v.findViewById(R.id.pick_a_folder_btn_save);

        // The sets are rebuilt only when there is no adapter yet. A recreated view keeps the
        // level, path and selection the user already had.
        if( folderAdapter==null ) {
            rootSet.clear();
            this.appPaths.clear();
            this.selectedFolders.clear();
            // Roots passed in or taken from config are added first; storage roots found on the
            // device go into the same set.
            addRoots( rootSet, finalRoots, true );
            addStorageRoots(rootSet);
            addExistingDirs( this.appPaths, finalAppPaths );
            addExistingDirs(this.selectedFolders, finalSelectedFolders);
            // currentFolderView must be assigned before this line, because the FolderAdapter
            // constructor writes the current path into it.
            folderAdapter = new FolderAdapter( collectRoots(),null );
        }
        folderList.setAdapter(folderAdapter);
        currentFolderView.setText(currentPath);
        saveButton.setEnabled(saveEnabled);
        saveButton.setOnClickListener(new BackClickListener(this));
        return v;
    }

    /**
     * Returns the first root in rootSet that is a string prefix of the path. For example,
     * "/mnt/sdcard/DCIM" matches the root "/mnt/sdcard". An empty path or a path with no matching
     * root gives "" and logs a warning.
     */
    private String findRootFor( String path ){
        if( TextUtils.isEmpty( path ) ){
            AppLog.logMessage( Level.WARNING, "Path must not be empty !!!" );
            return "";
        }
        // HashSet order is not fixed, so when one root is a prefix of another, either may be
        // returned.
        for( StorageFile rootPath: rootSet ){
            String root = rootPath.getAbsolutePath();
            if( path.startsWith( root )){
                return root;
            }
        }
        AppLog.logMessage( Level.SEVERE, "This function must return some path!!!" );
        return "";
    }

    /**
     * A null array adds nothing; paths that do not exist or are not directories are dropped.
     */
    private void addExistingDirs(HashSet<File> targetSet, String[] paths) {
        if( paths == null ){
            return;
        }
        for( String path: paths ){
            File f = new File( path );
            if ( f.isDirectory() ){
                targetSet.add( f );
            }
        }
    }

    /**
     * A path counts as a root only if it is a directory on a volume that reports at least one
     * block.
     */
    private void addRoots(HashSet<StorageFile> targetSet, String[] possibleRoots, boolean godAccess ){
        if( possibleRoots == null ){
            return;
        }
        for( String path: possibleRoots ){
            StorageFile f = new StorageFile(path);
            if ( f.isDirectory() ){
                FileStats fs = new FileStats( f.getAbsolutePath() );
                if ( fs.getBlockCount() > 0 ){
                    targetSet.add( f );
                }
            }
        }
    }

    private FolderEntry[] listFolder(FolderEntry entry){
        return listChildren(entry, false);
    }

    /**
     * Lists the subfolders of an entry through FolderFilter and marks each one selected or locked
     * from the shared sets.
     */
    private FolderEntry[] listChildren(FolderEntry entry, boolean toplevel){
        File[] list = entry.file.listFiles(new FolderFilter(this));
        // listFiles can return null, for example for an unreadable folder; this becomes an empty
        // listing.
        if( list == null ){
            list = new File[]{};
        }
        // Below the top level, slot 0 holds the ".." entry and the children are shifted by one.
        // For example, three subfolders give an array of length 4.
        FolderEntry[] result = new FolderEntry[list.length + (toplevel ? 0 : 1) ];
        if( !toplevel )
            result[0] = new FolderEntry(null, entry);
        for(int i = 0; i<list.length; ++i){
            FolderEntry child = new FolderEntry(list[i], entry);
            child.selected = selectedFolders.contains( list[i] );
            child.locked = appPaths.contains( list[i] );
            result[i + (toplevel ? 0 : 1)] = child;
        }
        return result;
    }

    private void addStorageRoots(HashSet<StorageFile> targetSet){
        String storageState = Environment.getExternalStorageState();

        // Nothing is added unless external storage is mounted.
        if(!Environment.MEDIA_MOUNTED.equals(storageState)) {
            return;
        }

        targetSet.add( new StorageFile(Environment.getExternalStorageDirectory().getAbsolutePath()) );

        addEnvRoots( targetSet, "EXTERNAL_STORAGE"  );
        addEnvRoots( targetSet, "SECONDARY_STORAGE" );

    }

    /**
     * Reads a colon-separated list of paths from an environment variable and adds each readable
     * directory that reports at least one block as a root.
     */
    private void addEnvRoots(HashSet<StorageFile> targetSet, String envToken ){
        String extStorageRaw = System.getenv(envToken);
        if(!TextUtils.isEmpty( extStorageRaw )){
            for( String root : extStorageRaw.split( ":" ) ){
                // Entries containing "Usb" are skipped. For example, from
                // "/mnt/sdcard:/mnt/UsbDrive" only the first path is checked.
                if ( root.contains("Usb") ){
                    continue;
                }
                try {
                    File f = new File(root);
                    FileStats fs = new FileStats( root );
                    if ( f.isDirectory() && f.canRead() ){
                        if ( fs.getBlockCount()>0 ){
                            targetSet.add( new StorageFile(f.getAbsolutePath()) );
                        }
                    }
                }
                catch (Exception e){
                    // A path that fails is logged and skipped; the remaining paths are still
                    // checked.
                    AppLog.logWithThrowable(Level.INFO, "failed to resolve root", e );
                }
            }
        }
    }

    /**
     * Adapters form a chain through parentAdapter, one for each opened level, and a null parent
     * marks the top level.
     */
    class FolderAdapter extends ArrayAdapter<FolderEntry> {
        final FolderAdapter parentAdapter;

        private FolderAdapter(FolderEntry[] content, FolderAdapter parentAdapter) {
            super(FolderPickerFragment.this.getActivity(), R.layout.pick_a_folder_record, content );
            this.parentAdapter = parentAdapter;
            // Below the top level, content[0] is the ".." entry whose parent is the opened folder,
            // so the shown path is that folder's path. The listing always has that entry, so
            // content is never empty here.
            currentFolderView.setText( currentPath = isRootLevel() ? "/" : content[0].parent.file.getAbsolutePath() );
        }

        FolderPickerFragment getFragment(){
            return FolderPickerFragment.this;
        }

        public boolean isRootLevel(){
            return parentAdapter == null;
        }

        /**
         * Opening ".." goes back to the parent adapter. Any other entry pushes a new adapter
         * listing that entry's subfolders.
         */
        final void openFolder(FolderEntry entry){
            //current implementatin is one-level at a time
            if( entry == null ){
                return;
            }
            if( entry.isParentEntry() ){
                folderList.setAdapter( folderAdapter = parentAdapter );
                // entry.parent is the folder being left. When it is a root, the top level "/" is
                // shown; otherwise its parent's path is shown. For example, leaving /a/b shows /a.
                if( entry.parent.isTopLevel() ){
                    currentFolderView.setText("/");
                    currentPath = "/";
                }
                else{
                    currentPath = entry.parent.parent.file.getAbsolutePath();
                    currentFolderView.setText(currentPath);
                }
            }
            else {
                folderList.setAdapter( folderAdapter = new FolderAdapter( listFolder( entry ), (FolderAdapter) folderList.getAdapter() ) );
            }
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.pick_a_folder_record, null);
            }
            // Both the row container and the name text get click binders bound to this entry,
            // because recycled views would otherwise keep the previous row's entry.
            FolderEntry entry = getItem(position);
            convertView.findViewById( R.id.ll_folder_name_n_icon ).setOnClickListener(new ItemClickBinder(this, entry));
            ((ImageView)convertView.findViewById( R.id.flr_icon_ImageView )).setImageResource(entry.isParentEntry() ?
                                    R.drawable.ico_folder_up :
                                    entry.isTopLevel() ?
                                        R.drawable.ico_hard_drive :
                                        R.drawable.ico_folder);
            CheckBox cb = (CheckBox) convertView.findViewById( R.id.flr_CeckBox );
            // The old listener is removed before setChecked, so that a recycled view does not fire
            // its previous FolderCheckListener with this row's state.
            cb.setOnCheckedChangeListener( null );
            TextView tv = (TextView)convertView.findViewById( R.id.flr_name_TextView );
            tv.setText(entry.isParentEntry() ? "..." : entry.file.getName());
            convertView.findViewById( R.id.ll_folder_name_n_icon ).setContentDescription(tv.getText());
            cb.setContentDescription( tv.getText() );
            tv.setOnClickListener(new ItemClickBinder2(this, entry));
            // The name text is hidden from accessibility services; its text is instead set as the
            // content description of the row container and the checkbox.
            ViewCompat.setImportantForAccessibility( tv, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO );
            // Roots and ".." rows show no checkbox, so only ordinary folders can be selected.
            if (!(entry.isTopLevel() || entry.isParentEntry())){
                cb.setVisibility(View.VISIBLE);
                // Locked folders are shown ticked and disabled, so they stay ticked whether or not
                // they are in selectedFolders.
                cb.setChecked( entry.selected || entry.locked );
                cb.setEnabled(!entry.locked);
                cb.setOnCheckedChangeListener( new FolderCheckListener(this, entry) );
            }
            else{
                cb.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }
    
    /**
     * An entry with no parent is a root, an entry with no file but a parent is the ".." row, and
     * any other entry is an ordinary folder.
     */
    class FolderEntry {
        File file; //null file makes the entry represent parent node
        FolderEntry parent;
        boolean selected = false;
        boolean locked = false;

        public boolean isParentEntry(){
            return  file == null && parent != null;
        }
        public boolean isTopLevel(){
            return parent==null;
        }

        private FolderEntry(File f, FolderEntry parent){
            file =f;
            this.parent = parent;
            if(parent == null ){
                selected = false;
                locked = false;
            }
        }
    }
    
    /**
     * Two roots are treated as equal when their volume statistics match, so a storage volume
     * reached by different paths appears once in rootSet.
     */
    private class StorageFile extends File {

        private StorageFile(String path) {
            super(path);
        }

        @Override
        public boolean equals(Object o) {
            if( !(o instanceof File ) ){
                return false;
            }
            if(super.equals(o)){
                return true;
            }
            // Paths that File.equals does not match are compared by free block count, total block
            // count and block size.
            FileStats stats = new FileStats(this.getAbsolutePath());
            FileStats stats2 = new FileStats(((File)o).getAbsolutePath());
            return ((stats.getFreeBlocks() == stats2.getFreeBlocks()) &&
                    (stats.getBlockCount() == stats2.getBlockCount()) &&
                    (stats.getBlockSize() == stats2.getBlockSize()));
        }
        @Override
        public int hashCode(){
            FileStats stats = new FileStats(this.getAbsolutePath());
            // The hash uses the block size shifted up by 16 bits and the low byte of the block
            // count above the low byte of the free blocks. It is built from the same statistics as
            // equals, so roots that equals matches hash alike.
            long result = (stats.getBlockSize() << 16  ) | ((stats.getBlockCount() & 0xff) << 8) | stats.getFreeBlocks() & 0xff;
            return (int)result;
        }
    }
}
