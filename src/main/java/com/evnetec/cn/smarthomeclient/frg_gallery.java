/*
 * Lists image files found under the sdcard/SmartHomeSnapshot folder and its subfolders, previews a
 * tapped one and deletes the previewed one after confirmation. ReadFolder walks the folder into
 * liFiles, copies the paths into a two-column table and binds a new adapter to the list. An item
 * tap sets img_preview, fullpath and pos. The delete handler removes the file at fullpath, rereads
 * the folder and moves the preview to a nearby row.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class frg_gallery extends clsMyFragment
{
    View Parent = null;
    LinearLayout ll = null;
    ImageView img_preview = null;
    ImageView img_delete = null;
    clsMyAdapter adapter = null;
    /**
     * listFilesForFolder only appends to this list, so it must be cleared before each reread or
     * entries repeat.
     */
    List<String> liFiles = new ArrayList<>();
    ListView lv = null;
    clsDataTable dt = null;
    /**
     * pos is the index of the previewed row and stays -1 while nothing is shown. fullpath holds
     * that row's file path and stays empty while none is shown.
     */
    int pos = -1;
    String fullpath = "";
    Dialog dlg;

    public void onDestroyView()
    {
        super.onDestroyView();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Landscape is forced on the main activity whenever this view is built.
        clsGlobal.actMain.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        Parent = clsGlobal.Inflate(R.layout.frg_gallery, container, false);
        img_preview =(ImageView)Parent.findViewById(R.id.gallery_img_preview);
        img_delete =(ImageView)Parent.findViewById(R.id.gallery_img_delete);
        lv = (ListView)Parent.findViewById(R.id.gallery_listview);
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // An empty table opens no dialog.
            if(dt.Count()>0){
                View.OnClickListener onConfirmationClick = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switch (v.getId())
                        {
                            case R.id.pop_up_confirmation_yes:
                                // With nothing previewed, fullpath is empty and the yes button
                                // deletes nothing. The dialog is still dismissed below.
                                if(fullpath!="") {
                                    File file = new File(fullpath);
                                    file.delete();
                                    // The list is rebuilt from disk rather than edited, so
                                    // ReadFolder replaces both the table and the adapter.
                                    liFiles.clear();
                                    ReadFolder();
                                    adapter.notifyDataSetChanged();
                                    adapter.RefreshDisplay();
                                    // Keeps the preview on the same index, or on the new last row
                                    // if the deleted file was last. With 3 files and pos 2,
                                    // deleting leaves 2 rows and pos becomes 1. Deleting the only
                                    // file leaves pos at -1 and shows the default image.
                                    if(pos>adapter.getCount()-1){
                                        pos=adapter.getCount()-1;
                                    }
                                    if(pos<0){
                                        img_preview.setImageResource(clsGlobal.GetImageId(R.drawable.snapshot_default));
                                    }
                                    else{
                                        final Bitmap bmp = BitmapFactory.decodeFile(dt.GetDataRows(pos).GetData("fullpath").toString());
                                        img_preview.setImageBitmap(bmp);
                                        fullpath=dt.GetDataRows(pos).GetData("fullpath").toString();
                                    }
                                }

                                break;
                        }

                        // This line is reached for every button, so both yes and any other choice
                        // close the dialog.
                        clsGlobal.dlgConfirmation.dismiss();
                    }
                };
                String strMsg = String.format(clsGlobal.Kamus("Info00046"));
                clsGlobal.ShowConfirmationDialog(strMsg, onConfirmationClick);

            }}
        });
        ReadFolder();
        return Parent;
    }
    /**
     * Recurses into subfolders and adds each file's path; a null listFiles() adds nothing.
     */
    public void listFilesForFolder(final File folder) {
        if(folder.listFiles()!=null) {
            for (final File fileEntry : folder.listFiles()) {
                if (fileEntry.isDirectory()) {
                    listFilesForFolder(fileEntry);
                } else {
                    liFiles.add(fileEntry.getPath());

                }
            }
        }
    }
    @Override
    public void OnActionBarBack()
    {
        fullpath="";
        // If the frg_camera key is present, whatever its value, frg_camera is shown; otherwise
        // frg_camera2 is. Either one gets a copy of the current arguments.
        if(bunArgs.containsKey("frg_camera")) {
            clsMyFragment f = new frg_camera();
            f.bunArgs = new Bundle(bunArgs);
            clsGlobal.ChangeFragment(R.id.frame_1_main, f);
        }else{
            clsMyFragment f = new frg_camera2();
            f.bunArgs = new Bundle(bunArgs);
            clsGlobal.ChangeFragment(R.id.frame_1_main, f);
        }
    }
    void ReadFolder(){
        // The path is used exactly as written, and mkdir creates only the final folder level.
        File theDir = new File("sdcard/SmartHomeSnapshot");

        if (!theDir.exists()) {
            theDir.mkdir();
        }

        final File folder = new File("sdcard/SmartHomeSnapshot");

        listFilesForFolder(folder);
        // Each call builds a fresh table from the whole of liFiles, one row per file holding its
        // name and its path.
        dt=new clsDataTable();
        dt.AddColumns("filename");
        dt.AddColumns("fullpath");

        for (String s:liFiles){
            clsDataTable.DataRow dr=dt.NewRow();
            dr.SetData("filename",new File(s).getName());
            dr.SetData("fullpath", s);
            dt.AddRows(dr);
        }
        List<Integer> ViewIdHolder = new ArrayList<Integer>();
        ViewIdHolder.add(R.id.gallery_row_image_preview);
        adapter = new clsMyAdapter(lv, dt, clsMsgComp.Upd_ClearThenAdd,
                R.layout.vw_gallery_row, ViewIdHolder);

        adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener()
        {
            @Override
            public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected)
            {

                // The tapped file is decoded at full size straight from its path into the preview.
                // Its path and index are then kept for the delete handler.
                final Bitmap bmp = BitmapFactory.decodeFile(drSelected.GetData("fullpath").toString());
                img_preview.setImageBitmap(bmp);
                fullpath=drSelected.GetData("fullpath").toString();
                pos=Position;

            }
        });
    }

}
