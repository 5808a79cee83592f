/*
 * Lets the user browse the file system from a starting folder and pick a writable directory as the
 * download path. The fragment keeps one current directory. List taps descend into a folder, the up
 * control climbs to its parent, and each move rewrites the path label and reloads the folder list.
 * The sure button reads the path back from that label, checks it is writable, stores it under the
 * custom download path preference, posts a DlPathChangedEvent and closes the fragment. A dialog
 * lets the user create a subfolder, whose name is checked against the listed entries before
 * mkdirs.
 */
package com.melnodex.child.story.ui.frg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.child.story.util.FileUtils;
import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.FileEntry;
import com.melnodex.child.story.data.mgr.DataPathMgr;
import com.melnodex.child.story.event.DlPathChangedEvent;
import com.melnodex.child.story.ui.adapter.FolderListAdapter;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.base.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class DlPathFragment extends BaseTitleFrg implements View.OnClickListener, AdapterView.OnItemClickListener {
   /**
    * Matches the length filter that the new-folder dialog puts on its name field.
    */
   private static final int MAX_FOLDER_NAME_LENGTH = 14;
   /**
    * Directory being browsed; newInstance sets it before the view exists, and list taps and the up
    * control change it.
    */
   private File currentDir;
   private FolderListAdapter adapter = new FolderListAdapter(getHostActivity());
   private Button sureButton;
   private Button cancelButton;
   private TextView upButton;
   private TextView pathText;
   private TextView newFolderButton;
   private Locale locale = Locale.getDefault();

   /**
    * Static bridges that let the dialog listener classes reach the private setDialogShowing and
    * createFolder methods.
    */
   static void setDialogShowing(DlPathFragment fragment, DialogInterface dialog, boolean showing) {
      fragment.setDialogShowing(dialog, showing);
   }

   static void createFolder(DlPathFragment fragment, String folderName) {
      fragment.createFolder(folderName);
   }

   /**
    * Falls back to DataPathMgr.getDir(2) when the given path is empty or does not exist on disk.
    */
   public static DlPathFragment newInstance(String path) {
      DlPathFragment fragment = new DlPathFragment();
      if(StringUtils.isEmpty(path) || !FileUtils.fileExists(path)) {
         path = DataPathMgr.getDir(2);
      }

      fragment.currentDir = new File(path);
      return fragment;
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
   }

   @Override
   protected View createContentView(ViewGroup container) {
      View view = this.getInflater().inflate(R.layout.menu_download_dirsetting_fragment, container, false);
      this.initViews(view);
      return view;
   }

   @Override
   protected String getTitle() {
      return "下载路径设置";
   }

   /**
    * Reloads the adapter from currentDir; it only ever shows the new-folder control, and the up
    * handler hides it when the new directory is read-only.
    */
   private final void refreshList() {
      DuoList<FileEntry> folders = this.listFolders(this.currentDir);
      this.adapter.setData(folders);
      if(this.currentDir.canWrite()) {
         this.newFolderButton.setVisibility(View.VISIBLE);
      }

   }

   public final DuoList<FileEntry> listFolders(File dir) {
      DuoList folders = new DuoList<>();
      File[] files = dir.listFiles();
      if(files != null) {
         // Only writable directories that are neither hidden nor system folders are listed.
         for(File file : files) {
            if(file.isDirectory()) {
               String path = file.toString();
               // Takes the text after the last slash, e.g. /sdcard/Music gives Music.
               String name = path.substring(path.lastIndexOf("/") + 1);
               // Names are compared lower-cased, so DCIM and Android are skipped as well;
               // downloaded_rom is matched only exactly.
               if(!name.toLowerCase(this.locale).startsWith(".") && !name.toLowerCase(this.locale).equals("lost.dir") && !name.toLowerCase(this.locale).equals("android") && !name.toLowerCase(this.locale).equals("dcim") && !name.equals("downloaded_rom") && file.canWrite()) {
                  FileEntry item = new FileEntry();
                  item.name = name;
                  item.visible = true;
                  item.checked = false;
                  item.file = file;
                  folders.add(item);
               }
            }
         }
      }

      if(folders != null) {
         // Uses FileEntry's own ordering.
         Collections.sort(folders);
      }

      return folders;
   }

   private void initViews(View view) {
      this.sureButton = (Button)view.findViewById(R.id.menu_dir_sure_btn);
      this.sureButton.setOnClickListener(this);
      this.cancelButton = (Button)view.findViewById(R.id.menu_dir_cancel_btn);
      this.cancelButton.setOnClickListener(this);
      this.upButton = (TextView)view.findViewById(R.id.menu_dir_up);
      this.upButton.setOnClickListener(this);
      this.pathText = (TextView)view.findViewById(R.id.menu_dir);

      // The canonical path resolves symbolic links and dot segments; on IOException the label is
      // left as it was.
      try {
         this.pathText.setText(this.currentDir.getCanonicalPath());
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.newFolderButton = (TextView)view.findViewById(R.id.menu_dir_new_folder);
      this.newFolderButton.setOnClickListener(this);
      ListView listView = (ListView)view.findViewById(R.id.menu_dir_lv);
      listView.setAdapter(this.adapter);
      listView.setOnItemClickListener(this);
      this.refreshList();
   }

   @Override
   public void onClick(View view) {
      switch(view.getId()) {
         case R.id.menu_dir_sure_btn:
            // The label, not currentDir, is where the chosen path is read from.
            if(this.pathText.getText() == null) {
               return;
            }

            String path = this.pathText.getText().toString();
            // A read-only choice is refused with a toast, and the fragment stays open.
            if(!(new File(path)).canWrite()) {
               ToastUtils.show("无法保存至此文件夹，请重设！");
               return;
            }

            PreferenceUtils.putString("key_custom_download_path", path);
            ToastUtils.show("成功设置" + path + "为下载路径");
            EventBus.getDefault().post(new DlPathChangedEvent());
         // After a successful save, control falls through into the cancel case, so both buttons
         // end by popping the fragment.
         case R.id.menu_dir_cancel_btn:
            NavigationUtils.popFragment();
            break;
         case R.id.menu_dir_up:
            // At the file-system root there is no parent, and the tap is ignored.
            if(this.currentDir.getParentFile() == null) {
               return;
            }

            try {
               this.currentDir = this.currentDir.getParentFile();
               this.pathText.setText(this.currentDir.getCanonicalPath());
               this.refreshList();
               // The up control hides once the root is reached; onItemClick shows it again.
               if(this.currentDir.getParentFile() == null) {
                  this.upButton.setVisibility(View.GONE);
               }

               // New folders cannot be made in a read-only directory, so that control hides;
               // refreshList shows it again when a writable directory is entered.
               if(!this.currentDir.canWrite()) {
                  this.newFolderButton.setVisibility(View.GONE);
               }
            } catch (IOException e) {
               e.printStackTrace();
            }
         // The up case falls through to here and stops, so it never opens the new-folder dialog.
         default:
            break;
         case R.id.menu_dir_new_folder:
            this.showNewFolderDialog();
      }

   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Null items are ignored; a tapped folder becomes the current directory, and listFolders
      // only listed it if it was writable.
      if(this.adapter.getItem(position) != null) {
         this.currentDir = ((FileEntry)this.adapter.getItem(position)).file;

         try {
            this.pathText.setText(this.currentDir.getCanonicalPath());
         } catch (IOException e) {
            e.printStackTrace();
         }

         // Any listed folder has a parent, so going up is possible again.
         this.upButton.setVisibility(View.VISIBLE);
         this.refreshList();
      }
   }

   private void showNewFolderDialog() {
      FragmentActivity activity = this.getActivity();
      Resources resources = activity.getResources();
      EditText nameInput = new EditText(activity);
      // The default name is selected on focus, so typing replaces it.
      nameInput.setText(resources.getString(R.string.menu_dirset_new_folder));
      nameInput.setSelectAllOnFocus(true);
      nameInput.requestFocus();
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
      builder.setTitle(resources.getString(R.string.menu_dirset_new_folder)).setView(nameInput).setNegativeButton(resources.getString(R.string.menu_dirset_cancel), new NewFolderCancelListener(this, activity, nameInput));
      builder.setPositiveButton(resources.getString(R.string.menu_dirset_sure), new NewFolderConfirmListener(this, nameInput, activity));
      builder.show();
   }

   // Sets the dialog's private "mShowing" flag through reflection.
   private void setDialogShowing(DialogInterface dialog, boolean showing) {
      try {
         // The field is looked up on the dialog's superclass, not on its own class; any failure is
         // only logged.
         Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
         field.setAccessible(true);
         field.set(dialog, Boolean.valueOf(showing));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Refuses a name already shown in the list, otherwise creates the folder under currentDir and
    * reloads; only listed folders that pass the filter count as duplicates.
    */
   private void createFolder(String folderName) {
      try {
         boolean exists = false;

         for(FileEntry item : this.adapter.getData()) {
            // Compares canonical paths, e.g. currentDir /sdcard with name Music checks each entry
            // against /sdcard/Music; a match only sets the flag, and the loop continues.
            if(item.file.getCanonicalPath().equals(this.currentDir.getCanonicalFile() + "/" + folderName)) {
               ToastUtils.show("此文件夹已存在，命名失败");
               exists = true;
            }
         }

         if(!exists) {
            (new File(this.currentDir.getCanonicalFile() + "/" + folderName)).mkdirs();
            this.refreshList();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }
}
