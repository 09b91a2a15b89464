package com.calnenia.photos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnenia.GenericActivity;
import com.calnenia.R;
import com.calnenia.services.Log;

import java.io.File;

/**
 This class is to show the grid of all the images availables for the current customer
 and the selected image in full size.
 */
public class GalleryPictureActivity extends GenericActivity
{
	private GridView grid;
	private GridViewAdapter adapter;
	private File file;
	private File[] listFile = new File[0];
	private String[] FilePathStrings = new String[0];
	private ImageView imageview;
	/**
	 * Holds the decoded full-size image only while it is shown; it is reset to null right after
	 * being handed to the image view.
	 */
	public static Bitmap bmp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery);		
		String dir_path = "";
		setTitle(getString(R.string.IMAGE_GALLERY_TITLE));
		
		//Obtain the received parameters
    	Bundle parameters = getIntent().getExtras();
    	
    	if (parameters != null)
    	{
    		dir_path = parameters.getString("path");
    	}
    	
    	if(dir_path != null && !dir_path.isEmpty())
    	{
    		file = new File(dir_path);

			if (file.isDirectory() && file.canRead())
			{
				// Any other path leaves both lists empty, and the grid shows no image.
				listFile = file.listFiles();
				// Create a String array for FilePathStrings
				FilePathStrings = new String[listFile.length];

				for (int i = 0; i < listFile.length; i++)
				{
					// Get the path of the image file
					FilePathStrings[i] = listFile[i].getAbsolutePath();
				}
			}
			// Locate the GridView in the layout
			grid = findViewById(R.id.gridview);
			// Pass the image paths to the adapter
			adapter = new GridViewAdapter(this, FilePathStrings);
			// Set the adapter to the GridView
			grid.setAdapter(adapter);
			// Adjust the grid size when there are few images

			if (listFile.length <= 3)
			{
				LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				mParam.weight = 0.95f;
				grid.setLayoutParams(mParam);
			}

			// Show the clicked image, rotated by its EXIF orientation
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{					
					 try
				    	    {    
					    	imageview = findViewById(R.id.imageView1);					    	
					    	BitmapFactory.Options options = new BitmapFactory.Options();
					    	// First pass reads only the width and height into options, without
					    	// allocating pixels; the sample size below depends on them.
					    	options.inJustDecodeBounds=true;
					    	BitmapFactory.decodeFile(FilePathStrings[position],options);
					    		
					    	
					    	ExifInterface exif = new ExifInterface(FilePathStrings[position]);
					        // Orientation defaults to 1 when the tag is missing, so the matrix
					        // stays identity and the image is shown as stored.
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

					    	int imageHeight = options.outHeight;
					    	int imageWidth = options.outWidth;
					    		
					    	// Only images over 500 high or 700 wide are subsampled. With the long
					    	// side landscape, the sample comes from the height: a 3000x2000 photo
					    	// gives round(2000/500) = 4, decoding about 750x500.
					    	if((imageHeight>500) || (imageWidth >700))
					    	{
					    		int inSampleSize = 1;
					    		if(imageWidth>imageHeight)
					    		{
					    			// Math.round can give 0 or 1 here (e.g. height 200 gives 0);
					    			// the decoder treats values below 1 as 1, so no upscaling
					    			// happens.
					    			inSampleSize = Math.round((float)imageHeight/500);
					    			}
					    		else
					    		{
					    			inSampleSize = Math.round((float)imageWidth/700);
					    			}
					    		options.inSampleSize = inSampleSize;
					    	}
					    	else
					    	{
					    		options.inSampleSize = 1;
					    	}
							
					    	// Must be cleared before the second decode, otherwise decodeFile
					    	// returns no bitmap and bmp.getWidth() throws.
					    	options.inJustDecodeBounds=false;					    		
					    	bmp = BitmapFactory.decodeFile(FilePathStrings[position],options);
					    		
							// Rotates the decoded pixels by the EXIF angle; with filtering on, the
							// rotated copy is smoothed.
							bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
								
					    	imageview.setImageBitmap(bmp);
					    	imageview.setScaleType(ImageView.ScaleType.FIT_XY);
					    	bmp = null;						           		    		
					    }
					 	catch(Exception e)
					 	{
					    	Log.i("GPA","Error showing  image");
					    	e.printStackTrace();
					 		}	
					}
				});
		}
	}
}
