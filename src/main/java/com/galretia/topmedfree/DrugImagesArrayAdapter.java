package com.galretia.topmedfree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.galretia.imageloader.AsyncImageLoader2;
import com.galretia.imageloader.ImageLoader2;
import com.galretia.imageloader.ImageLoaderCallback;
import com.galretia.util.StorageUtility;
import com.galretia.util.Utility;

/**
 * Represents DrugImagesArrayAdapter object.
 */
public class DrugImagesArrayAdapter extends ArrayAdapter<String> {

	
	/**
	 * Rows alternate between white and a light gray.
	 */
	private int[] colors = new int[] { 0xffffffff,  0xffeeeeee};
    
	/** Full path to image folder.*/
    String IMAGE_PATH = "";
    
    /** Image names shown in the list. */
    private final String[] items;
    
    /** Instance of AsyncImageLoader2.*/
    AsyncImageLoader2 asyncImgLoader;
    /** Instance of ImageLoader2.*/
    ImageLoader2 imageLoader;
    
    /** Instance of LayoutInflater.*/
    LayoutInflater mInflater ;
    /** Instance of AlertDialog.*/
    AlertDialog alertDialog;
    /** Instance of Context.*/
    final Context mctx;

    
    /**
     * Creates DrugImagesArrayAdapter instance.
     * <br>
     * 
     * @param context specifies working context
     * @param textViewResourceId specifies resource id of <b>TextView</b> object
     * @param items string array representing drug images
     */
    protected DrugImagesArrayAdapter(Context context, int textViewResourceId, String[] items) {
            super(context, textViewResourceId, items);
            this.items = items;
            asyncImgLoader = new AsyncImageLoader2(context);
            imageLoader = new ImageLoader2(context);
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
            IMAGE_PATH = StorageUtility.getImagePath(context);
            mctx = context;            
    }

    /**
     * Android override.
     * 
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
   @Override
   public View getView(final int position, final View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;            
            // Recycled rows reuse their holder but must take this position's image name. Otherwise
            // clicks and loads would use the name of the row the view was created for.
            if (view == null) {
               	view = mInflater.inflate(R.layout.drug_image_list_item, parent, false);
                holder = new ViewHolder(mctx);
                holder.imageName = items[position];                
                holder.imageView = (ImageView) view.findViewById(R.id.imageid);                
                view.setTag(holder);
            } else {
                    holder = (ViewHolder) view.getTag();
                    holder.imageName = items[position];
            }
           
            ImageView iv = (ImageView) view.findViewById(R.id.imageglass);
            // The anonymous listener reads imageName when clicked, so it sees the holder's current
            // name.
            iv.setOnClickListener(new View.OnClickListener() {                    
                public void onClick(View v) {
                    String imgUrl = "";
                    // All three branches call the same lookup, so the prefix does not change the
                    // URL.
                    if (holder.imageName.startsWith("DrugItem")) {
                        imgUrl = PillIdData.getLargeImageUrl(mctx, holder.imageName);
                    } else if (holder.imageName.startsWith("AlchemyPackage")) {
                        imgUrl = PillIdData.getLargeImageUrl(mctx, holder.imageName);
                    } else {
                        imgUrl = PillIdData.getLargeImageUrl(mctx, holder.imageName);
                    }                   
                    loadImageView(imgUrl, R.drawable.loadingimage, R.drawable.noimage);
                }
            });
        
            // The row image is loaded before the background color is set. The stripe color depends
            // only on position.
            displayImageItem(holder, R.drawable.loadingimage, R.drawable.noimage);
            int colorPos = position % colors.length;
            view.setBackgroundColor(colors[colorPos]);
            return view;
    }
    /**
     * Loads image.
     * <br>
     * 
     * @param dh ViewHolder object
     * @param resDefId resource id of the image shown while loading
     * @param resFailedId resource id of the image shown in case of failure
     */
    void displayImageItem(final ViewHolder dh, final int resDefId, final int resFailedId) {
        if (Utility.isInternetConnected(mctx)) {
            // displayImage can return a cached bitmap at once. Otherwise the callback fires later
            // with the image, or with null on failure; by then the row may show another image.
            final String imageName = dh.imageName;
            Bitmap image = imageLoader.displayImage(dh.getSmallImageUrl(), new ImageLoaderCallback() {
                    public void imageLoaded(Bitmap image) {
                        if (!imageName.equals(dh.imageName)) {
                            return;
                        }
                        if(image != null) {
                            dh.imageView.setImageBitmap(image);
                        } else {
                            dh.imageView.setImageResource(resFailedId);
                        }
                    }
            });    
            if(image != null) {
                dh.imageView.setImageBitmap(image);
            } else {
                // The loading image is shown until the callback replaces it.
                dh.imageView.setImageResource(resDefId);
        }
        } else {
            // Offline, nothing is fetched and the no-internet image is shown.
            dh.imageView.setImageResource(R.drawable.nointernet); 
        }
       
        // OnClick for list item
        dh.imageView.setOnClickListener(new View.OnClickListener() {                
                public void onClick(View v) {
                    String imgUrl = "";
                    if (dh.imageName.startsWith("DrugItem")) {
                        imgUrl = PillIdData.getLargeImageUrl(mctx, dh.imageName);
                    } else if (dh.imageName.startsWith("AlchemyPackage")) {
                        imgUrl = PillIdData.getLargeImageUrl(mctx, dh.imageName);
                    } else {
                        imgUrl = PillIdData.getLargeImageUrl(mctx, dh.imageName);
                    }                   
                    loadImageView(imgUrl, R.drawable.loadingimage, R.drawable.noimage);
                }
            });
    }
        
    /**
     * Loads image.
     * <br>
     * 
     * @param url full path of image including image file name
     * @param resDefId resource id of the image shown while loading
     * @param resFailedId resource id to use in case we failed to load image
     */
    void loadImageView(final String url, final int resDefId, final int resFailedId) {
        // A new dialog is built on every click and replaces the field's previous reference.
        alertDialog = new AlertDialog.Builder(mctx).create();
        View v1 = LayoutInflater.from(mctx).inflate(R.layout.pill_id_image_manify, null);
        v1.setOnClickListener(new View.OnClickListener() {                
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The cached file is found by the same hash-based name the loader is expected to
                // use, so a tap opens the file in an external viewer.
                String imagefile = IMAGE_PATH + generateImageFileName(url);                    
                intent.setDataAndType(Uri.parse(imagefile),"image/*");
                mctx.startActivity(intent);
            }
        });
       
       
        // The Ok button only dismisses the dialog.
        alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                
                return;
            } });
        final ImageView imageView = (ImageView) v1.findViewById(R.id.pill_image_manifier);
        // The tag records which URL this view is waiting for.
        imageView.setTag(url);
        
        if (Utility.isInternetConnected(mctx)) {
            Bitmap image = asyncImgLoader.displayImage(url, new ImageLoaderCallback() {
                    public void imageLoaded(Bitmap image) {
                        if(image != null) {
                            imageView.setImageBitmap(image);
                        } else {
                            imageView.setImageResource(resFailedId);
                        }
                    }
            });        
            if(image != null) {
                imageView.setImageBitmap(image);
            } else {
                imageView.setImageResource(resDefId);
        }
        } else {
            imageView.setImageResource(R.drawable.nointernet); 
        }
       
        // Sets the magnify view with 5-pixel spacing on each side.
        alertDialog.setView(v1, 5,5,5,5);
        alertDialog.show();
    }
    
  
    
    /**
     * It determines file name based on given parameter, which is a full path to file.
     * <br>
     * Files are named on the storage card under hash name.
     * <br>
     * 
     * @param fpath full path name
     * @return hash file name
     */
    private String generateImageFileName(final String fpath) {        
        // The name comes from String.hashCode, which can be negative, for example "-12345.JPG".
        // Different URLs can also collide on the same name.
        String filename = String.valueOf(fpath.hashCode());
        return filename + ".JPG";
    }
    
}
