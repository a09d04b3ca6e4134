/*
 * Static OpenGL ES 1.0 helpers that draw textured quads, filled and outlined squares, filled
 * polygons and text in 2D. Textures are made from bitmaps padded into power-of-two squares and
 * cached by key in ALGLTextureManager, so a key is uploaded only once. Text is drawn with a shared
 * Paint and Canvas into the bitmap of a cached text texture, uploaded again, and then drawn
 * through drawTexture. Each draw fills float arrays taken from pools keyed by length and copies
 * them into pooled direct FloatBuffers, so an array or buffer holds its data only until the next
 * call of the same size. The pools, the paint, the canvas and the texture-id slot are static and
 * shared by every call; only the drawText methods are synchronized.
 */
package atp.android.lib.gl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

//*************************************************************************//
//	ALGLGraphics
//*************************************************************************//
public class ALGLGraphics{
    //************************************************************************//
	//	正方形描画用の頂点バッファ
	//************************************************************************//
    private static Hashtable<Integer, float[]> verticesPool = new Hashtable<Integer, float[]>();
    /**
     * Each pool maps an element count to one array that is reused, so calls of the same size share
     * storage instead of allocating on every frame.
     */
    private static Hashtable<Integer, float[]> coordsPool = new Hashtable<Integer, float[]>();
    private static Hashtable<Integer, float[]> colorsPool = new Hashtable<Integer, float[]>();

    /**
     * The direct buffers given to the GL pointer calls, also keyed by element count; makeBuffer
     * refills them in place.
     */
    private static Hashtable<Integer, FloatBuffer> polygonVerticesPool = new Hashtable<Integer, FloatBuffer>();
    private static Hashtable<Integer, FloatBuffer> texCoordsPool = new Hashtable<Integer, FloatBuffer>();
    private static Hashtable<Integer, FloatBuffer> polygonColorsPool = new Hashtable<Integer, FloatBuffer>();

	//************************************************************************//
	//	テクスチャ
	//************************************************************************//
	private static final BitmapFactory.Options options = new BitmapFactory.Options();	// テクスチャオプション
	/**
	 * Shared by all drawText calls, which set its size, alignment, typeface and colour again on
	 * each call.
	 */
	private static Paint s_Paint = new Paint();									// 文字描画用のペイント
	private static Canvas s_Canvas = new Canvas();								// 文字描画用のキャンバス
	/**
	 * One-slot array that receives the name from glGenTextures; it is read right after, before any
	 * other call can reuse it.
	 */
	private static int [] s_TextureIDs = new int[1];							// テクスチャ番号
	/**
	 * Kept so drawSquare can apply the width set by setLineWidth again before each outline.
	 */
	private static float s_LineWidth = 1.0f;										// Line Width

	static {
		// Turning off density scaling keeps resource images at their pixel size, and ARGB_8888
		// keeps the alpha channel.
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	// テクテャロード
	public static final ALGLTexture loadTexture(GL10 gl, Resources resources, final int ID) {
		Bitmap bmp = BitmapFactory.decodeResource(resources, ID, options);
		// The resource id as text is the cache key, so loading the same resource again returns the
		// cached texture without decoding a second texture.
		return loadTexture(gl, bmp, Integer.toString(ID));
	}

    /**
     * On a cache hit, bmp is not read at all; otherwise it is copied into a padded square and
     * uploaded.
     */
    public static final ALGLTexture loadTexture(GL10 gl, Bitmap bmp, final String textureKey) {

        // 生成済み確認
        ALGLTexture texture = ALGLTextureManager.getTexture(textureKey);
        if( texture == null ) {

            // bitmap生成
            int nWidth = bmp.getWidth();
            int nHeight = bmp.getHeight();

            // サイズ設定
            int nTextureSize = 8;
            // The side grows by doubling from 8 until it covers the longer side: a 100x60 bitmap
            // goes 8, 16, 32, 64, 128, giving a 128x128 texture.
            if (nWidth < nHeight) {
                while (nTextureSize < nHeight) {
                    nTextureSize = nTextureSize << 1;
                }
            } else {
                while (nTextureSize < nWidth) {
                    nTextureSize = nTextureSize << 1;
                }
            }

            // A newly created mutable bitmap is fully transparent, so the padding around the image
            // stays transparent.
            Bitmap nBmp = Bitmap.createBitmap(nTextureSize, nTextureSize, Bitmap.Config.ARGB_8888);
            s_Canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            s_Canvas.setBitmap(nBmp);

            // The loop above makes the texture at least as large as both sides, so the image always fits.
            s_Canvas.drawBitmap(bmp, 0.0f, 0.0f, null);

            // テクスチャ生成
            gl.glGenTextures(1, s_TextureIDs, 0);
            // Bind, upload, set linear filtering, then bind 0 so this texture is not left bound
            // for later GL calls.
            gl.glBindTexture(GL10.GL_TEXTURE_2D, s_TextureIDs[0]);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, nBmp, 0);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

            // テクスチャ追加
            texture = ALGLTextureManager.addTexture(s_TextureIDs[0], textureKey, nWidth, nHeight, nTextureSize);
        }
        return texture;
    }

    public static final ALGLTextTexture loadTextTexture(GL10 gl, final int size) {
        // The key comes from the size, so every text of the same texture size shares one cached
        // texture; the cast relies on that key holding an ALGLTextTexture.
        ALGLTextTexture texture = (ALGLTextTexture)ALGLTextureManager.getTexture(ALGLTextTexture.getTextureKey(size));

        if( texture == null ){

            // Starts blank; drawText draws into this bitmap and uploads it again for each text.
            Bitmap dstBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            // テクスチャ生成
            gl.glGenTextures(1, s_TextureIDs, 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, s_TextureIDs[0]);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, dstBitmap, 0);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

            // テクスチャ追加
            texture = ALGLTextureManager.addTextTexture(dstBitmap, s_TextureIDs[0], dstBitmap.getWidth(), dstBitmap.getHeight(), size);
        }

        return texture;
    }

    // Line Width
    public static final void setLineWidth(GL10 gl, float width){
        // Widths above 8 are cut down to 8, so 12 becomes 8; the value sets both point size and
        // line width.
        if(width > 8.0f){
            width = 8.0f;
        }
        gl.glPointSize(width);
        gl.glLineWidth(width);
        s_LineWidth = width;
    }

	//************************************************************************//
	//	Draw
	//************************************************************************//
	// Texture描画
	public static final void drawTexture(GL10 gl, float x, float y, ALGLTexture texture){
        // Opaque white leaves the texture's own colours unchanged under GL's default modulate
        // texture mode.
        drawTexture(gl, x, y, texture.getWidth(), texture.getHeight(), 0, 0, texture.getWidth(), texture.getHeight(), texture, Color.argb(255, 255, 255, 255));
	}

	// Texture描画
    public static final void drawTexture(GL10 gl, float x, float y, float w, float h, ALGLTexture texture){
        drawTexture(gl, x, y, w, h, 0, 0, texture.getWidth(), texture.getHeight(), texture, Color.argb(255, 255, 255, 255));
    }

	// Texture描画
	public static final void drawTexture(GL10 gl, float x, float y, float w, float h, ALGLTexture texture, final int colorRGBA){
		drawTexture(gl, x, y, w, h, 0, 0, texture.getWidth(), texture.getHeight(), texture, colorRGBA);
	}

	// Texture描画
	public static final void drawTexture(GL10 gl, float pos_x, float pos_y, float pos_w, float pos_h, ALGLTexture texture, final float aspect, final int colorRGBA){
		drawTexture(gl, pos_x, pos_y, pos_w, pos_h, 0, 0, texture.getWidth(), texture.getHeight(), texture, aspect, colorRGBA);
	}

	// Texture描画
	public static final void drawTexture(GL10 gl, final float pos_x, final float pos_y, final float pos_width, final float pos_height, final float tex_x, final float tex_y, ALGLTexture texture, final float aspect, final int colorRGBA){
		drawTexture(gl, pos_x, pos_y, pos_width, pos_height, tex_x, tex_y, texture.getWidth(), texture.getHeight(), texture, aspect, colorRGBA);
	}

	// Texture描画
	public static final void drawTexture(GL10 gl, float pos_x, float pos_y, float pos_w, float pos_h, float tex_x, float tex_y, float tex_w, float tex_h, ALGLTexture texture, final int colorRGBA){
        // An aspect of 0 means no rotation.
        drawTexture(gl, pos_x, pos_y, pos_w, pos_h, tex_x, tex_y, tex_w, tex_h, texture, 0.0f, colorRGBA);
	}

    // Texture描画
    public static final void drawTexture(GL10 gl, float pos_x, float pos_y, float pos_w, float pos_h, float tex_x, float tex_y, float tex_w, float tex_h, ALGLTexture texture, final float aspect, final int colorRGBA){

        // TRANS
        gl.glPushMatrix();
        // Moving to the rectangle's centre first makes the rotation of -aspect degrees turn the
        // quad about its own centre.
        gl.glTranslatef( pos_w/2.0f + pos_x, pos_h/2.0f + pos_y, 0);
        gl.glRotatef( -aspect, 0, 0, 1 );

        // Vertices
        float [] polygonVertices = getVertices(8);
        // pos_h - pos_h / 2 equals pos_h / 2, so the corners sit at plus or minus half the size;
        // w=64, h=32 gives x of -32 or 32 and y of -16 or 16, in strip order.
        polygonVertices[0] 	= -pos_w / 2;	polygonVertices[1] 	= pos_h - pos_h / 2;
        polygonVertices[2] 	= pos_w - pos_w / 2;	polygonVertices[3] 	= pos_h - pos_h / 2;
        polygonVertices[4] 	= -pos_w / 2;	polygonVertices[5] 	= -pos_h / 2;
        polygonVertices[6] 	= pos_w - pos_w / 2;	polygonVertices[7] 	= -pos_h / 2;

        // TexCoord
        float [] texCoords = getCoords(8);
        // Pixels are divided by the padded texture size: a 100 px wide image in a 128 texture with
        // tex_x 0 and tex_w 100 gives u from 0 to 0.78125; the +h/2 vertices get v at tex_y +
        // tex_h.
        texCoords[0] = tex_x / texture.getTextureWidth();						texCoords[1] = tex_y / texture.getTextureHeight() + tex_h / texture.getTextureHeight();
        texCoords[2] = tex_x / texture.getTextureWidth() + tex_w / texture.getTextureWidth();	texCoords[3] = tex_y / texture.getTextureHeight() + tex_h / texture.getTextureHeight();
        texCoords[4] = tex_x / texture.getTextureWidth();						texCoords[5] = tex_y / texture.getTextureHeight();
        texCoords[6] = tex_x / texture.getTextureWidth() + tex_w / texture.getTextureWidth();	texCoords[7] = tex_y / texture.getTextureHeight();

        // Texture Color
        float [] polygonColors = getColors(4*4);
        for (int i=0; i < polygonColors.length;) {
            polygonColors[i++] = (float)Color.red(colorRGBA) / 255.0f;
            polygonColors[i++] = (float)Color.green(colorRGBA) / 255.0f;
            polygonColors[i++] = (float)Color.blue(colorRGBA) / 255.0f;
            polygonColors[i++] = (float)Color.alpha(colorRGBA) / 255.0f;
        }

        // Buffer
        FloatBuffer polygonVerticesBuffer = makeVerticesBuffer(polygonVertices);
        FloatBuffer polygonColorsBuffer = makeTexColorBuffer(polygonColors);
        FloatBuffer texCoordsBuffer = makeTexCoordsBuffer(texCoords);

        // 描画
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_BLEND);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.getTextureID());
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, polygonVerticesBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glColorPointer(4, GL10.GL_FLOAT, 0, polygonColorsBuffer);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsBuffer);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Four strip vertices form two triangles covering the rectangle.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        // Only the texture-coordinate array is turned off; the vertex and colour arrays stay
        // enabled.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);

        gl.glPopMatrix();
    }

    // Texture描画
    public static final void drawTextureZ(GL10 gl, float pos_x, float pos_y, float pos_w, float pos_h, float z, ALGLTexture texture, final float aspect, final int colorRGBA){

        // TRANS
        gl.glPushMatrix();
        // Same as drawTexture but moved along z by -z and always drawing the whole image.
        gl.glTranslatef( pos_w/2.0f + pos_x, pos_h/2.0f + pos_y, -z);
        gl.glRotatef( -aspect, 0, 0, 1 );

        // Vertices
        float [] polygonVertices = getVertices(8);
        polygonVertices[0] 	= -pos_w / 2;	polygonVertices[1] 	= pos_h - pos_h / 2;
        polygonVertices[2] 	= pos_w - pos_w / 2;	polygonVertices[3] 	= pos_h - pos_h / 2;
        polygonVertices[4] 	= -pos_w / 2;	polygonVertices[5] 	= -pos_h / 2;
        polygonVertices[6] 	= pos_w - pos_w / 2;	polygonVertices[7] 	= -pos_h / 2;

        // TexCoord
        float tex_x = 0;
        float tex_y = 0;
        // The whole image area, not the padded texture size, so the padding is never sampled.
        float tex_w = texture.getWidth();
        float tex_h = texture.getHeight();
        float [] texCoords = getCoords(8);
        texCoords[0] = tex_x / texture.getTextureWidth();						texCoords[1] = tex_y / texture.getTextureHeight() + tex_h / texture.getTextureHeight();
        texCoords[2] = tex_x / texture.getTextureWidth() + tex_w / texture.getTextureWidth();	texCoords[3] = tex_y / texture.getTextureHeight() + tex_h / texture.getTextureHeight();
        texCoords[4] = tex_x / texture.getTextureWidth();						texCoords[5] = tex_y / texture.getTextureHeight();
        texCoords[6] = tex_x / texture.getTextureWidth() + tex_w / texture.getTextureWidth();	texCoords[7] = tex_y / texture.getTextureHeight();

        // Texture Color
        float [] polygonColors = getColors(4*4);
        for (int i=0; i < polygonColors.length;) {
            polygonColors[i++] = (float)Color.red(colorRGBA) / 255.0f;
            polygonColors[i++] = (float)Color.green(colorRGBA) / 255.0f;
            polygonColors[i++] = (float)Color.blue(colorRGBA) / 255.0f;
            polygonColors[i++] = (float)Color.alpha(colorRGBA) / 255.0f;
        }

        // Buffer
        FloatBuffer polygonVerticesBuffer = makeVerticesBuffer(polygonVertices);
        FloatBuffer polygonColorsBuffer = makeTexColorBuffer(polygonColors);
        FloatBuffer texCoordsBuffer = makeTexCoordsBuffer(texCoords);

        // 描画
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_BLEND);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.getTextureID());
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, polygonVerticesBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glColorPointer(4, GL10.GL_FLOAT, 0, polygonColorsBuffer);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsBuffer);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);

        gl.glPopMatrix();
    }

	// Polygon描画
	public static final void fillPolygon(GL10 gl, float pos_x, float pos_y, int div, float rad, final float aspect, int color){
		// The rotation is about the current origin, not about (pos_x, pos_y), since the vertices
		// hold absolute positions.
		gl.glPushMatrix();

		// Vertexバッファ設定
		float [] vertices = getVertices(div*3*2);

		int vertexID = 0;

		gl.glRotatef( -aspect, 0, 0, 1 );

		for( int i = 0; i < div; i++ ){

			// Slice i spans angles 2πi/div to 2π(i+1)/div; with div 4 and i 1 that is π/2 to π.
			float aspectX = 2.0f/(float)(div)*(float)i*3.1415927f;
			float aspectX2 = 2.0f/(float)(div)*(float)(i+1)*3.1415927f;

			vertices[vertexID++] = pos_x;
			vertices[vertexID++] = pos_y;

			vertices[vertexID++] = pos_x + (float)Math.cos(aspectX) * rad;
			vertices[vertexID++] = pos_y + (float)Math.sin(aspectX) * rad;

			vertices[vertexID++] = pos_x + (float)Math.cos(aspectX2) * rad;
			vertices[vertexID++] = pos_y + (float)Math.sin(aspectX2) * rad;
		}

		// カラー設定
		float [] colors = getColors(div*3*4);
		for (int i=0; i < colors.length;) {
			colors[i++] = Color.red(color) / 255.0f;
			colors[i++] = Color.green(color) / 255.0f;
			colors[i++] = Color.blue(color) / 255.0f;
			colors[i++] = Color.alpha(color) / 255.0f;
		}

		// Bufferに設定
		FloatBuffer polygonVerticesBuffer = makeVerticesBuffer(vertices);
		FloatBuffer polygonColorsBuffer = makeTexColorBuffer(colors);

		// Vertices and Color Bufferをセット
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, polygonColorsBuffer);
		gl.glEnableClientState( GL10.GL_COLOR_ARRAY );

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, polygonVerticesBuffer);
		gl.glEnableClientState (GL10.GL_VERTEX_ARRAY);

		// Each slice is its own triangle from the centre, so div 4 draws a diamond and larger div
		// comes closer to a circle.
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, div * 3);

		gl.glPopMatrix();
	}

	// Line Square描画
	public static final void drawSquare(GL10 gl, float pos_x, float pos_y, float pos_width, int color){
		// Both sides take pos_width, giving a square outline.
		drawSquare(gl, pos_x, pos_y, pos_width, pos_width, color);
	}

	// Line Square描画
	public static final void drawSquare(GL10 gl, float pos_x, float pos_y, float pos_w, float pos_h, int color){

		// Vertices
		float [] polygonVertices = getVertices(2*4);
		// Corners go in order around the edge, as GL_LINE_LOOP needs, unlike the zig-zag order
		// fillSquare uses.
		polygonVertices[0] = pos_x; 				polygonVertices[1] = pos_y;
		polygonVertices[2] = pos_x + pos_w; 		polygonVertices[3] = pos_y;
		polygonVertices[4] = pos_x + pos_w; 		polygonVertices[5] = pos_y + pos_h;
		polygonVertices[6] = pos_x; 				polygonVertices[7] = pos_y + pos_h;

		// Colors
		float [] polygonColors = getColors(4*4);
		for (int i=0; i < polygonColors.length;) {
			polygonColors[i++] = (float)Color.red(color) / 255.0f;
			polygonColors[i++] = (float)Color.green(color) / 255.0f;
			polygonColors[i++] = (float)Color.blue(color) / 255.0f;
			polygonColors[i++] = (float)Color.alpha(color) / 255.0f;
		}

		// Bufferに設定
		FloatBuffer squareVertices = makeVerticesBuffer(polygonVertices);
		FloatBuffer squareColors = makeTexColorBuffer(polygonColors);

		// 描画
		gl.glEnableClientState (GL10.GL_COLOR_ARRAY);
		gl.glEnableClientState (GL10.GL_VERTEX_ARRAY);

		// Vertices and Color Bufferをセット
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, squareVertices);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, squareColors);

		// The stored width is applied again, and the corners are also drawn as points of the size
		// setLineWidth set.
		gl.glLineWidth(s_LineWidth);									// Line Width
		gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, 4);				// Squareの描画
		gl.glDrawArrays(GL10.GL_POINTS, 0, 4);				// Squareの描画
	}

    // Polygon描画
    public static final void fillSquare(GL10 gl, float pos_x, float pos_y, float pos_width, int color) {
        fillSquare(gl, pos_x, pos_y, pos_width, pos_width, color);
    }

    // Polygon描画
    public static final void fillSquare(GL10 gl, float pos_x, float pos_y, float pos_w, float pos_h, int color) {

        // Vertexバッファ設定
        float [] vertices = getVertices(4*2);
        int vertexID = 0;
        // Zig-zag corner order, so the triangle strip makes two triangles covering the rectangle.
        vertices[vertexID++] = pos_x; vertices[vertexID++] = pos_y;
        vertices[vertexID++] = pos_x + pos_w; vertices[vertexID++] = pos_y;
        vertices[vertexID++] = pos_x; vertices[vertexID++] = pos_y + pos_h;
        vertices[vertexID++] = pos_x + pos_w; vertices[vertexID++] = pos_y + pos_h;

        // カラー設定
        float [] colors = getColors(4*4);
        for (int i=0; i < colors.length;) {
            colors[i++] = Color.red(color) / 255.0f;
            colors[i++] = Color.green(color) / 255.0f;
            colors[i++] = Color.blue(color) / 255.0f;
            colors[i++] = Color.alpha(color) / 255.0f;
        }

        // Bufferに設定
        FloatBuffer squareVertices = makeVerticesBuffer(vertices);
        FloatBuffer squareColors = makeTexColorBuffer(colors);

        // α設定
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_BLEND);

        // Enable client state
        gl.glEnableClientState (GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState (GL10.GL_COLOR_ARRAY);

        // Vertices and Color Bufferをセット
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, squareVertices);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, squareColors);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);              // Squareの描画
    }

	// Text描画
	public static final synchronized void drawText(GL10 gl, float x, float y, float size, String text, int color) {
		drawText(gl, x, y, size, text, Paint.Align.LEFT, false, color);
	}

	// Text描画
	public static final synchronized void drawText(GL10 gl, float x, float y, float size, String text, Paint.Align align, int color) {
		drawText(gl, x, y, size, text, align, false, color);
	}

	// Text描画
	public static final synchronized void drawText(GL10 gl, float x, float y, float size, String text, Paint.Align align, boolean bold, int color) {

		// 設定
		s_Paint.setTextSize(size);
		s_Paint.setTextAlign(align);
		s_Paint.setAntiAlias(true);
		if( bold ){
			s_Paint.setTypeface( Typeface.DEFAULT_BOLD );		
		}else{
            s_Paint.setTypeface( Typeface.DEFAULT );
		}

		// テクスチャサイズ設定
		float fTestSize = s_Paint.measureText(text);
		int nTextSize = 128;
		while( fTestSize >= nTextSize ){
			nTextSize *= 2;			
		}

		// Bitmap
		ALGLTextTexture texture = loadTextTexture(gl, nTextSize);
		Bitmap dstBitmap = texture.getBitmap();

		// Canvas
		s_Canvas.setBitmap(dstBitmap);
		// Clearing after setBitmap erases the last text drawn into this shared bitmap.
		s_Canvas.drawColor(0, PorterDuff.Mode.CLEAR);

		// カラー設定
		s_Paint.setColor(color);

        // 頂点設定
		float fSrcPosX = x;
		// The baseline sits at size pixels from the top. For CENTER and RIGHT the text is anchored
		// in the bitmap and the quad is shifted left: a 256 texture centred at x 400 starts at
		// 272.
		if( align == Paint.Align.LEFT ){
			s_Canvas.drawText( text, 0.0f, size, s_Paint);		
		}else if( align == Paint.Align.CENTER ){
			s_Canvas.drawText( text, nTextSize / 2, size, s_Paint);
			fSrcPosX -= nTextSize/2;
		}else{
			s_Canvas.drawText( text, nTextSize, size, s_Paint);
			fSrcPosX -= nTextSize;
		}

		// テクスチャ生成
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.getTextureID());
		// The bitmap is uploaded again on every call, since its pixels change with each text.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, dstBitmap, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

		// Drawn in opaque white so the colours already in the bitmap are kept.
		drawTexture(gl, fSrcPosX, y, texture);
	}

	// Text描画（何もしない）
	public static final synchronized void drawText(GL10 gl, float x, float y, float size, String text, Paint.Align align, boolean bold, int color, int frameColor) {
	}

    //*************************************************************************//
    //	Array Adjust
    //*************************************************************************//
    public static float [] getVertices(int size) {
        // The same array comes back for the same size, still holding its last contents, so callers
        // write every element before use.
        float [] buff;
        if( verticesPool.containsKey(size) ){
            buff = verticesPool.get(size);
        }else{
            buff = new float [size];
            verticesPool.put(size, buff);
        }
        return buff;
    }

    public static float [] getCoords(int size) {
        float [] buff;
        if( coordsPool.containsKey(size) ){
            buff = coordsPool.get(size);
        }else{
            buff = new float [size];
            coordsPool.put(size, buff);
        }
        return buff;
    }

    public static float [] getColors(int size) {
        float [] buff;
        if( colorsPool.containsKey(size) ){
            buff = colorsPool.get(size);
        }else{
            buff = new float [size];
            colorsPool.put(size,buff);
        }
        return buff;
    }

	//*************************************************************************//
	//	Buffer Generate Function
	//*************************************************************************//
    private static final FloatBuffer makeBuffer(Hashtable<Integer, FloatBuffer> tbl, float [] array) {
        // On reuse, clear resets position and limit, put copies the floats, and position 0 lets GL
        // read from the start; a new length gets a new buffer that is kept for later calls.
        FloatBuffer buff;
        if( tbl.containsKey(array.length) ){
            buff = tbl.get(array.length);
            buff.clear();
            buff.put(array);
            buff.position(0);
        }else{
            buff = makeFloatBuffer(array);
            tbl.put(array.length, buff);
        }
        return buff;
    }

    private static final FloatBuffer makeVerticesBuffer(float [] array) {
        return makeBuffer(polygonVerticesPool, array);
    }

    private static final FloatBuffer makeTexCoordsBuffer(float [] array) {
        return makeBuffer(texCoordsPool, array);
    }

    private static final FloatBuffer makeTexColorBuffer(float [] array) {
        return makeBuffer(polygonColorsPool, array);
    }

	public static final FloatBuffer makeFloatBuffer(float[] array) {
		// GL's pointer calls read from native memory, so the buffer is direct, in the platform's
		// byte order, with 4 bytes per float.
		ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = bb.asFloatBuffer();
		buffer.put(array);
		buffer.position(0);
		return buffer;
	}
}
