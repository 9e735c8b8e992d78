/*
 * Shows study-material entries as RecyclerView rows with a name, an icon chosen from the file
 * type, and a date and size read from each model's JSON object. A URL equal to "delete" marks an
 * entry as removable. For those rows the action icon becomes a delete icon, and a tap opens a
 * confirmation dialog. Confirming sends the model's JSON, plus its file name, through Metarial_API
 * to "study-materials/submission/delete". A successful reply removes the row with removeAt. Any
 * other URL opens in an external viewer via ACTION_VIEW. The list and the progress dialog field
 * are shared between binding, the dialog handlers and the request callbacks.
 */
package com.pridalia.akura.android.ListView.Material;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalia.akura.android.Download.DownloadTask;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Metarial_API;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialAdapter  extends RecyclerView.Adapter<MaterialAdapter.MaterialItemRowHolder> {

    /**
     * Held by reference and changed in place by removeAt, so it must be the same list the adapter
     * reports counts for.
     */
    private ArrayList<MaterialModel> itemsList;
    private Context mContext;

    /**
     * Created anew for each confirmed delete and dismissed by the request's callbacks through this
     * field.
     */
    private ProgressDialog dialog;


    public MaterialAdapter(ArrayList<MaterialModel> itemsList, Context context) {
        this.itemsList = itemsList;
        this.mContext = context;
    }

    @Override
    public MaterialItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.paper_item_row, viewGroup, false);
        MaterialItemRowHolder mh = new MaterialItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(MaterialItemRowHolder materialItemRowHolder, int i) {

        // The position at bind time is captured for the delete path. removeAt rebinds later rows,
        // which refreshes these captured values after a removal.
        final int position = i;
        final MaterialModel materialModel = itemsList.get(i);
        materialItemRowHolder.tvName.setText(materialModel.getName());


        // Type matching accepts only all-lowercase or all-uppercase spellings: "pdf" and "PDF" get
        // the pdf icon, while "Pdf" falls through to the default icon. getType must not return
        // null.
        if(materialModel.getType().equals("pdf") || materialModel.getType().equals("PDF")){
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pdf);
            materialItemRowHolder.profile_image.setImageBitmap( bmp );
        }else if(materialModel.getType().equals("doc") || materialModel.getType().equals("DOC")){
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.doc);
            materialItemRowHolder.profile_image.setImageBitmap( bmp );
        }else if(materialModel.getType().equals("docx") || materialModel.getType().equals("DOCX")){
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.docx);
            materialItemRowHolder.profile_image.setImageBitmap( bmp );
        }else if(materialModel.getType().equals("ppt") || materialModel.getType().equals("PPT")){
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ppt);
            materialItemRowHolder.profile_image.setImageBitmap( bmp );
        }else if(materialModel.getType().equals("pptx") || materialModel.getType().equals("PPTX")){
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pptx);
            materialItemRowHolder.profile_image.setImageBitmap( bmp );
        }else if(materialModel.getType().equals("png") || materialModel.getType().equals("PNG")){
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.png);
            materialItemRowHolder.profile_image.setImageBitmap( bmp );
        }else if(materialModel.getType().equals("mp3") || materialModel.getType().equals("MP3")){
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mp3);
            materialItemRowHolder.profile_image.setImageBitmap( bmp );
        }else if(materialModel.getType().equals("mp4") || materialModel.getType().equals("MP4")){
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mp4);
            materialItemRowHolder.profile_image.setImageBitmap( bmp );
        }else if(materialModel.getType().equals("txt") || materialModel.getType().equals("TXT")){
            Bitmap bmp= BitmapFactory.decodeResource(mContext.getResources(), R.drawable.txt);
            materialItemRowHolder.profile_image.setImageBitmap( bmp );
        }else if(materialModel.getType().equals("apk") || materialModel.getType().equals("APK")){
            Bitmap bmp= BitmapFactory.decodeResource(mContext.getResources(), R.drawable.apk);
            materialItemRowHolder.profile_image.setImageBitmap( bmp );
        }else if(materialModel.getType().equals("xlsx") || materialModel.getType().equals("XLSX")){
            Bitmap bmp= BitmapFactory.decodeResource(mContext.getResources(), R.drawable.xlxs);
            materialItemRowHolder.profile_image.setImageBitmap( bmp );
        }else if(materialModel.getType().equals("jpg") || materialModel.getType().equals("JPG")){
            Bitmap bmp= BitmapFactory.decodeResource(mContext.getResources(), R.drawable.jpg);
            materialItemRowHolder.profile_image.setImageBitmap( bmp );
        }else if(materialModel.getType().equals("jpeg") || materialModel.getType().equals("JPEG")){
            Bitmap bmp= BitmapFactory.decodeResource(mContext.getResources(), R.drawable.jpeg);
            materialItemRowHolder.profile_image.setImageBitmap( bmp );
        }else if(materialModel.getType().equals("csv") || materialModel.getType().equals("CSV")){
            Bitmap bmp= BitmapFactory.decodeResource(mContext.getResources(), R.drawable.csv);
            materialItemRowHolder.profile_image.setImageBitmap( bmp );
        }else {
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.defaultimage);
            materialItemRowHolder.profile_image.setImageBitmap(bmp);
        }


        // The "delete" sentinel in the URL field swaps the action icon. Both branches set an image
        // because recycled holders keep their old one otherwise.
        if(materialModel.getUrl().equals("delete")){
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.delete);
            materialItemRowHolder.img_download.setImageBitmap( bmp );
        }else {
            materialItemRowHolder.img_download.setImageResource(android.R.drawable.arrow_down_float);
        }


        // getString throws if "date" or "size" is missing. The exception is printed, and the views
        // keep their previous text; a missing "date" also skips setting the size.
        try {
            materialItemRowHolder.tvDate.setText("Date : "+materialModel.getObject().getString("date"));
            materialItemRowHolder.tvSize.setText("Size : "+materialModel.getObject().getString("size"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The icon and the surrounding layout both trigger the same action, so either can be
        // tapped.
        materialItemRowHolder.img_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickFunction(materialModel,position);

            }
        });

        materialItemRowHolder.lvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFunction(materialModel,position);
            }
        });


    }

    /**
     * Reuses the code_invalid_popup layout, retitled as a delete confirmation, with its tvResend
     * view acting as the OK button. The window is full width, wraps its height, and has a
     * transparent background, so only the layout's own drawing shows.
     */
    private void showAlert(final MaterialModel materialModel, final int position){

        final Dialog alertDialog = new Dialog(mContext);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.code_invalid_popup);
        alertDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv = (TextView) alertDialog.findViewById(R.id.tv);
        TextView tvmassage = (TextView) alertDialog.findViewById(R.id.tv1);
        TextView tvResend = (TextView) alertDialog.findViewById(R.id.tvResend);
        TextView tvCancel = (TextView) alertDialog.findViewById(R.id.tvCancel);

        tv.setText("Delete confirm");
        tvmassage.setText("Are you sure you want to delete ?");
        tvResend.setText("Ok");

        alertDialog.show();

        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirmation closes before the request starts; the progress dialog below
                // then covers the wait.
                alertDialog.dismiss();


                try {
                    JSONObject objectData = materialModel.getObject();

                    // Adds the file name to the object taken from the model, which becomes the
                    // request body.
                    objectData.put("fileName",materialModel.getName());


                    dialog = new ProgressDialog(mContext);
                    dialog.setMessage("Loading...");
                    dialog.show();

                    System.out.println("materialModel.getObject() : "+objectData);
                    // The request is keyed by the object's "uuid". If that key or the put above
                    // throws JSONException, it is caught below and no request is sent.
                    new Metarial_API(materialModel.getObject().getString("uuid"),objectData,"study-materials/submission/delete") {
                        @Override
                        public void displayError() {
                            // On error the progress dialog is closed, and the row stays in the
                            // list.
                            if (MaterialAdapter.this.dialog.isShowing()) {
                                MaterialAdapter.this.dialog.dismiss();
                            }
                        }

                        @Override
                        public void displayResult(JSONObject jSONObject) throws JSONException {

                            MaterialAdapter.this.dialog.dismiss();

                            if (MaterialAdapter.this.dialog.isShowing()) {
                                MaterialAdapter.this.dialog.dismiss();
                            }
                            System.out.println("jSONObject : "+jSONObject);

                            // Removes the row at the position captured when it was bound.
                            removeAt(position);

                        }
                    }.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // Cancel only closes the dialog, with no request and no list change.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });



    }

    /**
     * Removes the entry, animates its removal, then rebinds from that position onward so later
     * rows get fresh captured positions. For example, with 5 items and position 1, the list
     * shrinks to 4, and positions 1 to 4 are marked changed. A position outside the list throws
     * IndexOutOfBoundsException.
     */
    public void removeAt(int position) {
        itemsList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, itemsList.size());
    }

    /**
     * The "delete" URL leads to the confirmation dialog; every other URL is opened with
     * ACTION_VIEW from the stored Context.
     */
    private void clickFunction(MaterialModel materialModel,int position) {

        if(materialModel.getUrl().equals("delete")){
            showAlert(materialModel,position);
        }else {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(materialModel.getUrl());
            mContext.startActivity(intent.setData(uri));



            DownloadTask downloadTask = new DownloadTask( mContext, materialModel.getUrl());
        }


    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return (null != itemsList ? itemsList.size() : 0);
    }


    /**
     * Caches the row's icon, texts and action views once per inflated row for reuse across binds.
     */
    public class MaterialItemRowHolder extends RecyclerView.ViewHolder {

        protected ImageView profile_image;
        protected TextView tvName,tvDate,tvSize;
        protected LinearLayout lvDownload;
        protected ImageView img_download;

        public MaterialItemRowHolder(View view) {
            super(view);

            this.profile_image = (ImageView) view.findViewById(R.id.profile_image);
            this.tvName = (TextView) view.findViewById(R.id.tvName);
            this.tvDate = (TextView) view.findViewById(R.id.tvDate);
            this.tvSize = (TextView) view.findViewById(R.id.tvSize);

            this.lvDownload = (LinearLayout) view.findViewById(R.id.lvDownload);
            this.img_download = (ImageView) view.findViewById(R.id.img_download);

        }

    }


}
