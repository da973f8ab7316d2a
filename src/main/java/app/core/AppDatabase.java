/*
 * Caches application labels and icons in memory, backed by the "names" and "icons" tables reached
 * through getDB(). Icon lookups run getCachedIcon, then resolveIcon, then loadCachedIcon. Only on
 * a miss do they read the installed package or an APK archive, render a 128×128 icon in
 * createIconFromApk and store it with saveIconToDb. loadNames fills the shared nameCache once
 * under the static lock, and saveNameToDb adds new labels to both the map and the table. close
 * decrements the shared refCount and drops the label map at zero.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import lib3c.lib3c_root;

/**
 * Caches application names and icons in a database.
 */
public final class AppDatabase extends CachedDatabaseHelper implements UsageSnapshot
                                                                           
{
    // Constants
    private static final int ICON_SIZE    = 128;
    /**
     * Quality argument for Bitmap.compress in saveIconToDb, where the format is PNG.
     */
    private static final int ICON_QUALITY = 100;
    
    /**
     * Guards creation and clearing of the static nameCache and changes to refCount.
     */
    public static final Object lock = new Object();
    /**
     * Only decremented in close, and only while positive, so extra close calls never make it
     * negative.
     */
    public static Integer refCount = 0;
    
    /**
     * Static and shared by every instance; maps package name to label, and null means not yet
     * loaded or cleared by close.
     */
    public static HashMap nameCache = null;
    
    // Per-instance drawable cache, keyed by package name
    public final HashMap drawableCache   = new HashMap();
    
    /**
     * Constructor.
     * 
     * @param ctx the application context.
     */
    public AppDatabase(Context ctx) {
    	super(ctx, new ApiKey(29));
    	new ArrayList<>();
    }

    
    /**************************************************************************
     * Name/icon cache (DB wrapper)
     **************************************************************************/
    
    public BitmapDrawable createIconFromApk(ApplicationInfo pkg) {
        // Catches Throwable, so an OutOfMemoryError from bitmap work is also logged, a collection
        // requested and null returned.
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(pkg);
            // A state list is reduced to its current state's drawable so the bitmap branch below
            // can use it.
            if (icon instanceof StateListDrawable)
                icon = ((StateListDrawable)icon).getCurrent();
            BitmapDrawable bitmapDrawable;
            if (icon instanceof BitmapDrawable) {
                bitmapDrawable = (BitmapDrawable) icon;
                Bitmap source = bitmapDrawable.getBitmap();
                int width = source.getWidth();
                int height = source.getHeight();
                Matrix matrix = new Matrix();
                // Scales each axis to 128 independently, e.g. a 192×192 source gets 0.667 on both
                // axes, while a 256×128 source gets 0.5 and 1.0 and is stretched to a square.
                matrix.postScale((float) ICON_SIZE / width, (float) ICON_SIZE / height);
                Bitmap scaled = Bitmap.createBitmap(source, 0, 0, width, height, matrix, false);
                bitmapDrawable = new BitmapDrawable(scaled);
            } else {
                // Drawables that are not bitmaps are painted onto a fresh 128×128 ARGB bitmap
                // instead.
                Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                icon.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
                icon.draw(canvas);
                bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
            }
            
            /* save to db */
            saveIconToDb(pkg.packageName, bitmapDrawable);
            
            // Returned even if storing failed, because saveIconToDb logs and swallows its own
            // exceptions.
            return bitmapDrawable;
        }
        catch (Throwable ex) {
            Log.e("3c.apps", "Failed to create drawable from APK "+pkg.packageName+" in DB", ex);
            System.gc();
        }
        return null;
    }
    
    /**
     * Returns null when the table has no row for the package or when reading or decoding fails.
     */
    public BitmapDrawable loadCachedIcon(String packageName) {
    	BitmapDrawable drawable = null;
        Cursor cursor = null;
    	try {
    		cursor = getDB().query("icons", new String[]{"icon"}, "package = ?", new String[]{packageName}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                byte[] iconBytes = cursor.getBlob(cursor.getColumnIndex("icon"));
                Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            }
        } catch (Exception ex) {
            Log.e("3c.apps", "Failed loading package drawable " + packageName, ex);
        } finally {
        	// cursor is still null if the query itself threw, so the close call sits inside its
        	// own catch.
        	try {
        		cursor.close();
            } catch (Exception ex) {
            	// ignore, we should NOT generate exceptions on close...
            }
        }
    	return drawable;
    }
    
    /**
     * Tries the database first, then the installed package, then the archive at path; returns null
     * if none of them yields an application record.
     */
    public BitmapDrawable resolveIcon(String packageName, String path) {
        /* check if we have one */
        BitmapDrawable drawable = null;
        try {
            drawable = loadCachedIcon(packageName);
            if (drawable == null) {
            	/* find installed package, else fall back to the apk file at the given path */
            	ApplicationInfo app = AppInfoUtils.getApplicationInfo2(context, packageName);
            	if (app == null && path != null) {
                	// Files under /mnt/asec/ are set to mode 666 through the root helper before
                	// the existence check and archive parse.
                	if (path.startsWith("/mnt/asec/"))
                		lib3c_root.setPermissions("666", path, true, false);
                     if (AppHelper.openFileSource(path).exists()) {
                          PackageInfo pkg = context.getPackageManager().getPackageArchiveInfo(path, 0);
                          if (pkg != null && pkg.applicationInfo != null) {
                              app = pkg.applicationInfo;
                              // Pointing both source directories at the archive lets
                              // getApplicationIcon load the icon from a package that is not
                              // installed.
                              app.sourceDir = path;
                              app.publicSourceDir = path;
                          }
                          else {
                              Log.e("3c.apps", "No package info from archive " + path);
                          }
                     }
                }
                
                if (app != null) {
                    drawable = createIconFromApk(app);
                }        
            }
        }
        catch (Exception ex) {
            Log.e("3c.apps", "Failed to retrieve icon", ex);
        }
        return drawable;
    }
    
    /**
     * The lock is released while resolveIcon runs, so two threads can resolve the same package at
     * once; the later put overwrites the earlier one.
     */
    public BitmapDrawable getCachedIcon(String pkg, String path) {
        /* check if we have it around */
        synchronized (drawableCache) {
            BitmapDrawable dr = (BitmapDrawable) drawableCache.get(pkg);
            if (dr != null) return dr;
        }
        
        BitmapDrawable drawable = resolveIcon(pkg, path);
        
        synchronized (drawableCache) {
            drawableCache.put(pkg, drawable);
        }
        
        return drawable;
    }
    
    /**
     * Only the first call after start or after close reads the table. If the read fails, an empty
     * map is kept, so later lookups miss and labels are recomputed and inserted again one by one.
     */
    public void loadNames() {
        synchronized (lock) {
            if (nameCache == null) {
                nameCache = new HashMap(500);
                
                /* load all names into one map, for speed */
                try {
                    Cursor cursor = getDB().query("names", new String[]{"package", "name"}, null, null, null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            nameCache.put(cursor.getString(cursor.getColumnIndex("package")), cursor.getString(cursor.getColumnIndex("name")));
                        }
                        cursor.close();
                    }
                }
                catch (Exception ex) {
                    Log.e("3c.apps", "Failed to get names from DB", ex);
                    nameCache = new HashMap(500);
                }
            }
        }
    	
    }
    
    /**
     * Same label lookup as getAppName.
     */
    public String getBackupName(ApplicationInfo app) { return getAppName(app); }

    /**
     * Returns "" for a null app. A label missing from the map is computed by
     * AppInfoUtils.getAppLabel and stored through saveNameToDb, so the next call hits the map.
     */
    public String getAppName(ApplicationInfo app) {
        if (app == null)
            return "";
        
        String label = null;
        String pkg = app.packageName;
    
        /* read cache from DB and try to load from cache */
        synchronized (lock) {
        	loadNames();
        }
        label = (String) nameCache.get(pkg);
        if (label == null) {
            /* didn't have */
            label = AppInfoUtils.getAppLabel(context, app);
            
            /* save in DB */
            saveNameToDb(app.packageName, label);
        }
        
        return label;
    }
       
    /**
     * Silently skips a drawable without a bitmap. replace is used instead of insert so that a
     * conflicting row for the package is overwritten.
     */
    public void saveIconToDb(String packageName, BitmapDrawable icon) {
        try {
        	Bitmap bitmap = icon.getBitmap();
        	if (bitmap == null) {
        		return;
        	}
        	
            Bitmap scaled = AppInfoUtils.scaleBitmap(bitmap, ICON_SIZE, ICON_SIZE);
            
            if (scaled != null) {
                ByteArrayOutputStream blob = new ByteArrayOutputStream();
                scaled.compress(Bitmap.CompressFormat.PNG, ICON_QUALITY, blob);
                byte[] bits = blob.toByteArray();

                ContentValues insert = new ContentValues();
                insert.put("package", packageName);
                insert.put("icon", bits);
                getDB().replace("icons", null, insert);
                
                // Only a newly created scaled copy is recycled; the original bitmap still backs
                // the drawable returned to the caller.
                if (scaled != bitmap) {
                	scaled.recycle();
                }
            }
        }
        catch (Exception ex) {
            Log.e("3c.apps", "Failed to set icon to DB for "+packageName, ex);
        }
    }
    
    /**
     * Packages already in the map are not written again, so repeated calls for one package insert
     * at most one row while the map exists.
     */
    public void saveNameToDb(String packageName, String name) {
        synchronized (lock) {
        	loadNames();
        }

        // If close has cleared the map since loadNames, the row is inserted without the duplicate
        // check.
        if (nameCache != null) {
            if (nameCache.containsKey(packageName))
                return;
            nameCache.put(packageName, name);
        }
        try {
            ContentValues values = new ContentValues();
            values.put("package", packageName);
            values.put("name", name);
            getDB().insert("names", null, values);
        } catch (Exception ex) {
            Log.e("3c.apps", "Failed to set name to DB", ex);
        }
    }
    
    /**************************************************************************
     * Database content and management
     **************************************************************************/

	@Override
	public void close() {
		super.close();
        synchronized (lock) {
            // The label map is dropped only when the count moves from one to zero; at zero nothing
            // changes.
            if (refCount>0) {
            	refCount--;
    			if (refCount == 0) {
    				if (nameCache != null) {
        				nameCache.clear();
    					nameCache = null;
    				}
    			}
            }
    	}
	}
}
