/*
 * Backs a grid with one cell per file path. The count is the array length, and item and id are
 * both the position. For each cell it reuses or inflates a photo_list_item view. It reads the
 * image bounds, picks a sample size so the short side comes out near 100 pixels, and decodes and
 * shows the thumbnail. Any exception leaves the cell's image empty.
 */
package com.calnenia.photos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calnenia.R;
import com.calnenia.services.Log;

public class GridViewAdapter extends BaseAdapter
{
	private Bitmap bmp = null;
	private Activity activity;
	private String[] filepath;
	/**
	 * Static, so all adapters share one inflater, and each constructor call replaces it with the
	 * newest activity's inflater.
	 */
	private static LayoutInflater inflater = null;

	public GridViewAdapter(Activity activity, String[] fpath)
	{
		this.activity = activity;
		// The array is kept as passed, so it must be non-null, and its length and order decide the
		// cells.
		filepath = fpath;
		inflater = (LayoutInflater) this.activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return filepath.length;
	}

	@Override
	public Object getItem(int position)
	{
		// The item is the position itself, not the file path.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		BitmapFactory.Options options;

		try
		{
			// A recycled convertView is reused as is, and only its ImageView content is replaced
			// below.
			if (convertView == null)
			{
				//Create a view instance
				v = inflater.inflate(R.layout.photo_list_item, null);
			}
			ImageView imageView = v.findViewById(R.id.image);
			
			options = new BitmapFactory.Options();
			// With this flag set, the first decodeFile call below only fills outWidth and
			// outHeight and returns no pixels.
			options.inJustDecodeBounds=true;
			Log.i("GVA", "view c");
			ExifInterface exif = new ExifInterface(filepath[position]);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			Log.d("EXIF", "Exif: " + orientation);
			Matrix matrix = new Matrix();
			if (orientation == 6)
			{
			    matrix.postRotate(90);
			}
			else if (orientation == 3)
			{
			    matrix.postRotate(180);
			}
			else if (orientation == 8)
			{
			    matrix.postRotate(270);
			}
			
	    	BitmapFactory.decodeFile(filepath[position],options);
	    		
	    	int imageHeight = options.outHeight;
	    	int imageWidth = options.outWidth;
	    		
	    	// Sampling is based on the shorter side. For example, 4000x3000 gives
	    	// round(3000/100)=30, and 120x80 gives round(0.8)=1. Images of at most 100x100 decode
	    	// at full size.
	    	if((imageHeight >100) || (imageWidth >100))
	    	{
	    		int inSampleSize = 1;
	    		
	    		if(imageWidth>imageHeight)
	    		{
	    			inSampleSize = Math.round((float)imageHeight/100);
	    			}
	    		else
	    		{
	    			inSampleSize = Math.round((float)imageWidth/100);
	    			}
	    		options.inSampleSize = inSampleSize;
	    	}
	    	else
	    	{
	    		options.inSampleSize = 1;
	    	}
			
			// The flag must be cleared, or this second decode would again return only bounds and
			// no bitmap.
			options.inJustDecodeBounds=false;
	    	 bmp = BitmapFactory.decodeFile(filepath[position],options);
	         Log.i("GVA", "width ="+bmp.getWidth()+" heigth="+bmp.getHeight());
	         imageView.setImageBitmap(bmp);
	         imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	         // The field is cleared once the view holds the bitmap, so the adapter keeps no bitmap
	         // between calls.
	         bmp = null;	
		}
		catch(Exception e)
		{
			Log.i("GVD","Error loading image gallery");
			e.printStackTrace();
			// Any failure, such as an unreadable file or a null bitmap, leaves that cell without
			// an image.
			((ImageView) v.findViewById(R.id.image)).setImageDrawable(null);
			return v;
			}
		return v;
	}
}
