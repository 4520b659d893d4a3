/*
 * Collects a JPEG's metadata tags, a face crop rectangle, two landmark point arrays, the camera
 * facing and the Android SDK level into one JSON object, and can write it as ExifInfo.json in a
 * folder. The JPEG must be parsed through setJpeg or the two-argument constructor before makeJson,
 * which adds nothing while no metadata is held. Both landmark setters must also run first. All
 * state lives on the instance, and the JSON object accumulates across calls.
 */
package com.obrovio.util;

import android.graphics.Rect;
import android.os.Build;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.ByteArrayInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class JsonUtil {
	private static final String TAG = "QSC_TAG";
	
	private float[] mLandmarkPtsAfterAdjust = null;
	private float[] mLandmarkPtsAfterCapture = null;
	
	private String mJsonFolder = null;
	private boolean mIsFrontCam = false;
	private Metadata mMetadata = null;
	private static final String THUMBNAIL_INFO = "Thumbnail";
	
	/**
	 * Shared by setCropRect and makeJson; a put with an existing key replaces the earlier value.
	 */
	JSONObject mJSONObject = new JSONObject();
	
	public JsonUtil() {		
	}
	
	public JsonUtil(final String jsonFolder, byte[] buf) {
		super();
		mJsonFolder = jsonFolder;
		setJpeg(buf);
	}
	
	public void setIsFrontCam(final boolean isFront) {
		mIsFrontCam = isFront;
	}
	
	public void setLandmarkPtsAfterCapture(final float[] landmarkPts) {
		mLandmarkPtsAfterCapture = landmarkPts;
	}
	
	public void setLandmarkPtsAfterAdjust(final float[] landmarkPts) {
		mLandmarkPtsAfterAdjust = landmarkPts;
	}
	
	public void setSaveFolder(final String jsonFolder) {
		mJsonFolder = jsonFolder;
	}
	
	public String getSaveFolder() {
		return mJsonFolder;
	}
	
	/**
	 * The field is assigned only on a successful parse, so after a failure it keeps its previous
	 * value, which is null on a fresh instance.
	 */
	public void setJpeg(byte[] buf) {
		InputStream is = new ByteArrayInputStream(buf);
		try {
			mMetadata = ImageMetadataReader.readMetadata(is);
			is.close();
		} catch (ImageProcessingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	public void setCropRect(final Rect orgRect) {
		final JSONArray rectArray = new JSONArray();
		
		try {
			// The order is left, right, top, bottom, so Rect(10, 20, 110, 220) is stored as [10,
			// 110, 20, 220].
			rectArray.put(0, orgRect.left);
			rectArray.put(1, orgRect.right);
			rectArray.put(2, orgRect.top);
			rectArray.put(3, orgRect.bottom);
			mJSONObject.put("Face Rect", rectArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public JSONObject getJson() {
		return mJSONObject;
	}
	
	public String getExifInfoFilePath() {
		return mJsonFolder + "/ExifInfo.json";
	}
	
	public void makeJson() {
		makeJson(true);
	}
	
	public void makeJson(final boolean isWrite) {
		if (null != mMetadata) {						
			for (Directory directory : mMetadata.getDirectories()) {
				for (Tag tag : directory.getTags()) {
					boolean isInsertTag = true;
					
					// Skips every tag of any directory whose name contains "Thumbnail" anywhere.
					int idx = directory.getName().indexOf(THUMBNAIL_INFO);
					if (0 <= idx) {
						isInsertTag = false;
					}
					
				    // each Directory may also contain error messages
				    if (directory.hasErrors()) {
				        for (String error : directory.getErrors()) {
				            System.err.format("ERROR: %s", error);
				        }
				    }
				    
				    if (isInsertTag) {
				    	try {
							// Keys are bare tag names, so a tag seen in a later directory
							// overwrites a same-named tag from an earlier one.
							mJSONObject.put(tag.getTagName(), tag.getDescription());
						} catch (JSONException e) {
							e.printStackTrace();
						}
				    }
				}
			}
			
			final JSONArray adLandmarks = new JSONArray();
			final JSONArray fLandmarks = new JSONArray();			 
			// Both arrays must be non-null, and the adjust array must be at least as long as the
			// capture array. Only JSONException is caught here.
			for (int i = 0; i< mLandmarkPtsAfterCapture.length; i++) {
				try {
					adLandmarks.put(i, mLandmarkPtsAfterAdjust[i]);
					fLandmarks.put(i, mLandmarkPtsAfterCapture[i]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			try {
				// Both values are stored as strings, for example "33" and "true".
				mJSONObject.put("OS Version", String.valueOf(Build.VERSION.SDK_INT));
				mJSONObject.put("Using Front Cam", String.valueOf(mIsFrontCam));
				mJSONObject.put("Landmarks After Capture", fLandmarks);
				mJSONObject.put("Landmarks After Adjust", adLandmarks);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			if (isWrite && (null != mJSONObject) 
				&& (0 < mJSONObject.length()) && (null != mJsonFolder)) {
				try {
					final FileWriter file = new FileWriter(mJsonFolder + "/ExifInfo.json");
					// Breaks the line before each key by matching a comma followed by a quote.
					// Commas between numbers in the landmark arrays stay on one line.
					String jsonString = NBSJSONObjectInstrumentation.toString(mJSONObject).replace(",\"", ",\n\"");
					file.write(jsonString);
					file.flush();
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
