/*
 * Texture entry that carries a Bitmap and is stored under a key built from the pixel size.
 */
package atp.android.lib.gl;

import android.graphics.Bitmap;

public class ALGLTextTexture extends ALGLTexture {

    public static final String TEXTURE_KEY = "text_texture_key";

    private Bitmap m_Bitmap = null;

    public ALGLTextTexture(Bitmap bitmap, int format, float width, float height, int pixel ){
        super( format, TEXTURE_KEY + "_" + Integer.toString(pixel), width, height, pixel, pixel );
        m_Bitmap = bitmap;
    }

    /**
     * Builds the same key as the constructor, e.g. pixel 32 gives "text_texture_key_32", so the
     * manager can look an entry up before creating one.
     */
    public static String getTextureKey( int pixel ){
        return TEXTURE_KEY + "_" + Integer.toString( pixel );
    }

    public Bitmap getBitmap(){
        return m_Bitmap;
    }

}
