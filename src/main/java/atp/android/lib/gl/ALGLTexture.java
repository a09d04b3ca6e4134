/*
 * Plain holder for a texture id, the key it is registered under, a width and height, and a
 * separate texture width and height. setTexture replaces the id, key, width and height together
 * but leaves the texture dimensions, which change only through their own setters or the
 * constructor.
 */
package atp.android.lib.gl;

public class ALGLTexture {

	private float m_fTextureWidth = 0;
	private float m_fTextureHeight = 0;
	private float m_fWidth = 0;
	private float m_fHeight = 0;
	private int m_iTextureID = 0;
	private String m_TextureKey = null;

    /**
     * Argument order is id, key, width, height, then texture width and texture height.
     */
    public ALGLTexture(int textureID, String key, float width, float height, float texture_width, float texture_height) {
        m_iTextureID = textureID;
        m_TextureKey = key;
        m_fWidth = width;
        m_fHeight = height;
        m_fTextureWidth = texture_width;
        m_fTextureHeight = texture_height;
    }

    public final int getTextureID() {
        return m_iTextureID;
    }

    public final String getTextureKey() {
        return m_TextureKey;
    }

    public final float getWidth() {
        return m_fWidth;
    }

    public final float getHeight() {
        return m_fHeight;
    }

    public final float getTextureWidth() {
        return m_fTextureWidth;
    }

    public final float getTextureHeight() {
        return m_fTextureHeight;
    }

    public final void setTextureWidth(float width) {
        m_fTextureWidth = width;
    }

    public final void setTextureHeight(float height) {
        m_fTextureHeight = height;
    }

    public void setTexture(int id, String key, float width, float height) {
        m_iTextureID = id;
        m_TextureKey = key;
        m_fWidth = width;
        m_fHeight = height;
    }

}
