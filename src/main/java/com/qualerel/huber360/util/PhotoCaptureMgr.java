/*
 * Gets a picture from the camera or from a chosen jpg/png file, sends it through a crop activity
 * at a fixed output size, and stores it at a path chosen by the current strategy. Both sources
 * first land in one shared temp.jpg, so each new pick overwrites the previous one. A successful
 * crop copies that file to mStrPhotoPath, and the strategy then displays it. setStrategy must be
 * called before any capture, and the host fragment must forward onActivityResult here. The inner
 * strategies write the outer mStrPhotoPath and cast mAbstractView, so the view passed in must
 * match the strategy used.
 */
package com.qualerel.huber360.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.patient.PostureView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.IOException;

public class PhotoCaptureMgr {
    
    /**
     * Request codes that tell camera results apart from crop results in onActivityResult.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    
    private static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 300;
    
    public static final int MEDIA_TYPE_IMAGE = 1;
    
    public static final int MEDIA_TYPE_VIDEO = 2;
    
    // file url to store image
    private Uri mFileUri;
    
    private Fragment mFragment;
    
    /**
     * Record identifier handed to the strategy to build the stored image path.
     */
    private long mID;
    
    /**
     * Cast by the strategy to ImageView or PostureView, so its real type must match.
     */
    private View mAbstractView;
    
    /**
     * Crop aspect ratio and output size in pixels.
     */
    private int mWidth, mHeight;
    
    public String mStrPhotoPath;
    /**
     * Scratch file shared by camera output, file picks and the crop step.
     */
    public String mStrTempPhotoPath;
    
    private CaptureStrategy mCurrentCaptureStrategy;
    
    public PhotoCaptureMgr(Fragment fragment, long ID, View view, int width, int height) {
        
        mWidth = 256;
        mHeight = 256;

        mFragment = fragment;
        mID = ID;
        mAbstractView = view;
        
        mWidth = width;
        mHeight = height;
        
        mStrTempPhotoPath = mFragment.getActivity().getApplicationContext().getExternalFilesDir(null).getPath() + "/temp.jpg";
        
    }
    
    /**
     * Formats mStrPhotoPath from the ID at once, so switching strategy also changes where crops
     * are saved.
     */
    public void setStrategy(CaptureStrategy captureStrategy) {
        mCurrentCaptureStrategy = captureStrategy;
        mCurrentCaptureStrategy.formatStrPhotoPath(mID);
    }
    
    /**
     * EXTRA_OUTPUT makes the camera write the full-size photo to the temp file, and the result
     * comes back through the fragment with code 100.
     */
    public void startCapture() {
        // create Intent to take a picture and return control to the calling application
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
        
        // create a file to save the image
        mFileUri = Uri.fromFile(new File(mStrTempPhotoPath)); 
          
        // set the image file name
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri); 
          
        // start the image capture Intent
        mFragment.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }
    
    public void cropPictureFile(){
        FileChooserDialog dialog = new FileChooserDialog(mFragment.getActivity());

        // Browsing starts in the directory from getPdfDir, and the regex keeps jpg and png names
        // in lower or upper case.
        dialog.loadFolder(FileDataBaseMgr.getInstance().getPdfDir());
        dialog.setFilter(".*jpg|.*png|.*JPG|.*PNG");

        dialog.addListener(new FileChooserDialog.OnFileSelectedListener() {           
            public void onFileSelected(Dialog source, File file) {
                source.hide();
                
                FileDataBaseMgr fileDataBaseMgr = FileDataBaseMgr.getInstance();
                // If the copy into the temp file fails, no crop starts and the view keeps its
                // image.
                try {
                    fileDataBaseMgr.copyFile(mFragment.getActivity(), file.getPath(), mStrTempPhotoPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                
                startCropActivity();
            }

            // The folder-and-name overload only closes the dialog.
            public void onFileSelected(Dialog source, File folder, String name) {
                source.hide();
            }

        });
        
        dialog.show();

    }

    private void startCropActivity() {
        Intent intent = new Intent(mFragment.getActivity(), CropImage.class);
        intent.putExtra("image-path", mStrTempPhotoPath);
        // Aspect and output both come from width and height, so 256 by 256 gives a square crop
        // saved at 256 pixels per side.
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", mWidth);
        intent.putExtra("aspectY", mHeight);
        intent.putExtra("outputX", mWidth);
        intent.putExtra("outputY", mHeight);

        mFragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // A cancelled camera shot resets nothing; the two ifs cannot both match because the codes
        // differ.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {            
            startCropActivity();
            
        }
        
        if (requestCode == CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra("image-path");
                // A successful crop without an image-path extra is handled like a cancel.
                if (path == null) {
                    mCurrentCaptureStrategy.resetPatientImage();
                    return;
                }

                FileDataBaseMgr fileDataBaseMgr = FileDataBaseMgr.getInstance();
                try {
                    // A failed copy is only logged; the display step below still runs on whatever
                    // file is already at mStrPhotoPath.
                    fileDataBaseMgr.copyFile(mFragment.getActivity(), mStrTempPhotoPath, mStrPhotoPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                SetContactImage();
                
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled crop resets through the strategy, which deletes the stored image for
                // the patient and kine strategies.
                mCurrentCaptureStrategy.resetPatientImage();
            }
        }
    }

    /**
     * Returns true only when the strategy decoded the stored file and put it on the view.
     */
    public boolean SetContactImage() {
        
        return mCurrentCaptureStrategy.SetContactImage();
        
    }

    /**
     * Per-target hooks: where the final file lives, how to show it, and how to clear it.
     */
    public interface CaptureStrategy {

        boolean SetContactImage();

        void formatStrPhotoPath(long ID);

        void resetPatientImage();
    }
    
    public class CaptureStrategyPatient implements CaptureStrategy {

        @Override
        public void formatStrPhotoPath(long ID) {
            
            FileDataBaseMgr fileDataBaseMgr = FileDataBaseMgr.getInstance();
            mStrPhotoPath = fileDataBaseMgr.formatPatientImagePath(ID);
            
        }

        @Override
        public void resetPatientImage() {
            // The default picture is shown and the file deleted only when a stored file exists;
            // otherwise the view is left unchanged.
            ImageView jpgView = (ImageView) mAbstractView;
            
            File delFile = new File(mStrPhotoPath);
            if (delFile.exists()) {
                jpgView.setImageResource(R.drawable.large_person);
                delFile.delete();
            }
        }

        @Override
        public boolean SetContactImage() {
            // construct the new thumbnail
            
            boolean bResult = false;
            ImageView jpgView = (ImageView) mAbstractView;
            File imageFile = new File(mStrPhotoPath);
            if (imageFile.exists()) {
                
                Options options = new BitmapFactory.Options();
                // Decodes at half width and height, so a 1024 by 768 photo becomes 512 by 384, a
                // quarter of the pixels.
                options.inSampleSize = 2;

                Bitmap bm = BitmapFactory.decodeFile(mStrPhotoPath, options);               
                
                // Returns false when the file is missing or cannot be decoded.
                if (bm != null) {
                    jpgView.setImageBitmap(bm);                    
                    bResult = true;
                    
                }

            }
            
            return bResult;
        }
    }

    public class CaptureStrategyKine implements CaptureStrategy {

        @Override
        public void formatStrPhotoPath(long ID) {
            
            FileDataBaseMgr fileDataBaseMgr = FileDataBaseMgr.getInstance();           
            mStrPhotoPath = fileDataBaseMgr.formatKineImagePath(ID);
            
        }

        @Override
        public void resetPatientImage() {
            ImageView jpgView = (ImageView) mAbstractView;
            
            // Same reset as the patient strategy, but with the kine_default picture.
            File delFile = new File(mStrPhotoPath);
            if (delFile.exists()) {
                jpgView.setImageResource(R.drawable.kine_default);
                delFile.delete();
            }
        }

        @Override
        public boolean SetContactImage() {
            // construct the new thumbnail
            
            boolean bResult = false;
            ImageView jpgView = (ImageView) mAbstractView;
            File imageFile = new File(mStrPhotoPath);
            if (imageFile.exists()) {
                
                Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;

                Bitmap bm = BitmapFactory.decodeFile(mStrPhotoPath, options);
                
                if (bm != null) {
                    jpgView.setImageBitmap(bm);                    
                    bResult = true;
                    
                }
                
            }
            
            return bResult;
        }
    }

    public class CaptureStrategyEtape implements CaptureStrategy {

        @Override
        public void formatStrPhotoPath(long ID) {
            
            FileDataBaseMgr fileDataBaseMgr = FileDataBaseMgr.getInstance();            
            mStrPhotoPath = fileDataBaseMgr.formatEtapeImagePath(ID);
            
        }

        /**
         * No reset here, so a cancelled crop leaves the stored file and the view unchanged.
         */
        @Override
        public void resetPatientImage() {
            
        }

        @Override
        public boolean SetContactImage() {
            boolean bResult = false;
            ImageView jpgView = (ImageView) mAbstractView;
            File imageFile = new File(mStrPhotoPath);
            if (imageFile.exists()) {

                // Null options decode at full resolution, unlike the patient and kine strategies.
                Bitmap bm = BitmapFactory.decodeFile(mStrPhotoPath, null);
                
                if (bm != null) {
                    jpgView.setImageBitmap(bm);                    
                    bResult = true;
                    
                }

            }
            
            return bResult;
            
        }
    }

    public class CaptureStrategyAnamnese implements CaptureStrategy {

        /**
         * Selects which of the two anamnese paths formatAnamneseImagePath returns.
         */
        boolean mbFront;
        
        public CaptureStrategyAnamnese(boolean bFront) {
            mbFront = bFront;
        }
        
        @Override
        public void formatStrPhotoPath(long ID) {
            
            FileDataBaseMgr fileDataBaseMgr = FileDataBaseMgr.getInstance();
            mStrPhotoPath = fileDataBaseMgr.formatAnamneseImagePath(ID, mbFront);
        }

        @Override
        public void resetPatientImage() {
            
        }

        @Override
        public boolean SetContactImage() {
            // construct the new thumbnail
            
            boolean bResult = false;
            // The image becomes the PostureView's background rather than an ImageView source.
            PostureView postureView = (PostureView) mAbstractView;
            File imageFile = new File(mStrPhotoPath);
            if (imageFile.exists()) {
                
                Bitmap bm = BitmapFactory.decodeFile(mStrPhotoPath, null);                
                
                if (bm != null) {
                    postureView.setBackgroundBmp(bm);                    
                    bResult = true;
                    
                }
            }
            
            return bResult;
        }
        
    }
    
}
