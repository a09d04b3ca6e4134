/*
 * Static registry of textures keyed by string, shared by every caller in the process. Adding under
 * a key that already exists returns the stored entry and ignores the new arguments, so the first
 * registration wins. Integer resource ids are stored under their decimal string, so getTexture(5)
 * and getTexture("5") find the same entry. Deleting frees the GL texture name through the given
 * GL10 and then drops the entry.
 */
package atp.android.lib.gl;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class ALGLTextureManager {

	private static Map<String,ALGLTexture> s_Textures = new Hashtable<String,ALGLTexture>();
	/**
	 * One-element scratch array reused for each glDeleteTextures call.
	 */
	private static int[] s_TextureIDs = new int[1];

	public static final ALGLTexture addTexture( int format, int res_id, int width, int height, int pixel ){
		return addTexture(format, Integer.toString(res_id), width, height, pixel);
	}

    public static final ALGLTexture addTexture( int format, String res_id, int width, int height, int pixel ){
    	ALGLTexture pTex = getTexture(res_id);

        if (null == pTex) {
        	pTex = new ALGLTexture( format, res_id, width, height, pixel, pixel);
        	s_Textures.put(res_id, pTex);
        }
        return pTex;
    }

    public static final ALGLTextTexture addTextTexture(Bitmap bitmap, int format, int width, int height, int pixel){
        String key = ALGLTextTexture.getTextureKey(pixel);
        // The cast throws ClassCastException if a plain ALGLTexture was already registered under
        // the same key.
        ALGLTextTexture pTex = (ALGLTextTexture)getTexture(key);

        if(pTex == null){
            pTex = new ALGLTextTexture(bitmap, format, width, height, pixel);
            s_Textures.put(key, pTex);
        }
        return pTex;
    }

    /**
     * Linear scan over the keys; gives the same answer as containsKey.
     */
    public static boolean isKeyRegister(String key) {
        boolean result = false;

        Set<String> keys = s_Textures.keySet();
        for (String buf : keys) {
            if (buf.equals(key)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static final ALGLTexture getTexture(String res_id) {
        return s_Textures.get(res_id);
    }

	public static final ALGLTexture getTexture(int res_id) {
		return s_Textures.get(Integer.toString(res_id));
	}

    public static final void deleteTexture(GL10 gl, String res_id) {
        if( s_Textures.containsKey(res_id) ){
        	s_TextureIDs[0] = s_Textures.get(res_id).getTextureID();
        	gl.glDeleteTextures(1, s_TextureIDs, 0);
        	s_Textures.remove(res_id);
        } 
    }

	public static final void deleteAll( GL10 gl ) {
        if (s_Textures.size() > 0) {
            // The keys are copied first because deleteTexture removes entries, and the Hashtable's
            // own key iterator would fail on that change.
            List<String> keys = new ArrayList<String>(s_Textures.keySet());
            for (String key : keys) {
        	deleteTexture(gl, key);
            }
        }
        else
            return;
	}

}
