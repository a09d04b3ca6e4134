/*
 * Parses XML on a background thread with an XmlPullParser and reports each event to an
 * ALXMLParserCallback. One initClass variant sets the callback and parser before execute; the
 * variants build the parser from a string, a fetched URL, a resource or an asset. doInBackground
 * keeps a stack of open tag names so that text can be reported with its innermost tag. A parse
 * error is stored rather than thrown, and onPostExecute or onCancelled then sends exactly one of
 * end, error or cancel. Afterwards the tag and kind labels are reset to -1.
 */
package atp.android.lib.xml;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.util.Xml;

import atp.android.lib.http.ALHttpCommunicat;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XMLをパースするクラス
 * ALXMLParserCallbackを実装したコールバックでパース結果を受け取る
 */
public class ALXMLParser extends AsyncTask<Void, Void, String> implements DialogInterface.OnCancelListener {
    
    // コールバック
    private ALXMLParserCallback _callback = null;
    
    // パーサ
    private XmlPullParser _parser = null;
    
    // パース実行中フラグ
    private boolean _isTask = false;
    
    // キャンセルされたフラグ
    private boolean _isCancel = false;
    
    // 発生したエラー
    private Throwable _error = null;
    
    // タグの設定値
    private int _tag = -1;
    
    // 種別の設定値
    private int _kind = -1;
    
    // タグリスト
    private ArrayList<String> _tagList;
    
    // コンストラクタ
    public ALXMLParser() {
        super();
    }
    
    /**
     * 初期化
     * 
     * @param callback
     * @param parser
     */
    public void initClass(ALXMLParserCallback callback, XmlPullParser parser) {
        
        this._callback  = callback;
        this._parser    = parser;
        // Clears flags left from an earlier run, but keeps the tag and kind labels the caller may
        // have set.
        this._isTask    = false;
        this._isCancel  = false;
        this._error     = null;
        
        // The list is reused and cleared, so each parse starts with an empty tag stack.
        if (this._tagList == null) {
            this._tagList = new ArrayList<String>();
        }
        else {
            this._tagList.clear();
        }
    }
    
    /**
     * XML文字列で初期化する
     * 
     * @param callback
     * @param xmlData
     * @throws XmlPullParserException 
     */
    public void initClass(ALXMLParserCallback callback, String xmlData) throws XmlPullParserException {
        
        // パーサオブジェクトを生成
        XmlPullParser parser = android.util.Xml.newPullParser();
        
        // 文字列をセット
        parser.setInput(new StringReader(xmlData));
        
        // 初期化
        this.initClass(callback, parser);
    }
    
    /**
     * URLでXML初期化する
     * 
     * @param callback
     * @param url
     * @throws XmlPullParserException 
     */
    public void initClassWithUrl(ALXMLParserCallback callback, String url) throws XmlPullParserException {
        
        // 通信してデータを取得
        String data = ALHttpCommunicat.getHTTPData(url);
        
        // 初期化
        this.initClass(callback, data);
    }
    
    /**
     * リソースのXMLを初期化する
     * 
     * @param callback
     * @param context
     * @param resourceId
     */
    public void initClassWithResource(ALXMLParserCallback callback, Context context, int resourceId) {
        
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        
        this.initClass(callback, parser);
    }
    
    /**
     * ASSETSのXMLを初期化する
     * 
     * @param callback
     * @param context
     * @param fileName
     */
    public void initClassWithAssets(ALXMLParserCallback callback, Context context, String fileName) {
        
        // If opening or reading the asset fails, the exception is only printed and the fields keep
        // their earlier values. On a new instance the parser stays null and the callback stays
        // null, so execute reports nothing.
        try {
            // InputStreamを取得
            InputStream is = context.getAssets().open(fileName);
            
            // パースオブジェクトを生成
            XmlPullParser parser = Xml.newPullParser();
            
            // 文字コードは自動判別でセット
            parser.setInput(is, null);
            
            this.initClass(callback, parser);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * タグ値をセットする
     * 
     * @param tag
     */
    public void setTag(int tag) {
        // Tag and kind are caller-chosen labels that callbacks can read back. They are reset to -1
        // only after the final callback, so they must be set again before each run.
        this._tag = tag;
    }
    
    /**
     * タグ値を取得する
     * @return
     */
    public int getTag() {
        return this._tag;
    }
    
    /**
     * 種別値をセットする
     * 
     * @param kind
     */
    public void setKind(int kind) {
        this._kind = kind;
    }
    
    /**
     * 種別値を取得する
     * @return
     */
    public int getKind() {
        return this._kind;
    }
    
    /**
     * パース実行中かどうかを取得する
     * 
     * @return
     */
    public boolean getIsTask() {
        // True from onPreExecute until onPostExecute or onCancelled. It is set after startXMLLoad,
        // so that callback still sees false.
        return this._isTask;
    }
    
    /**
     * XMLパース開始時のイベント
     */
    @Override
    protected void onPreExecute() {
        
        // Runs on the UI thread before parsing begins.
        if (this._callback != null) {
            this._callback.startXMLLoad(this);
        }
        
        this._isTask = true;
    }
    
    /**
     * XMLパース
     * 
     * @param params
     */
    @Override
    protected String doInBackground(Void... params) {
        
        // パースオブジェクトがなければ継続しない
        if (this._parser == null) {
            // With no parser, onPostExecute sees no error and calls endXMLLoad without any tag
            // events.
            return null;
        }
        
        try {
            // イベントタイプを取得
            int eventType = this._parser.getEventType();
            
            // The first event is usually START_DOCUMENT, which falls through to default.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                
                switch (eventType) {
                    
                    // タグの開始
                    case XmlPullParser.START_TAG :
                        
                        // アトリビュートリスト
                        HashMap<String, String> list = null;
                        // アトリビュート数
                        int size = this._parser.getAttributeCount();
                        
                        // アトリビュートが存在すれば絵リストに格納する
                        if (size > 0) {
                            // A tag with no attributes passes null rather than an empty map, so
                            // callbacks must allow null.
                            list = new HashMap<String, String>();
                            for (int i = 0; i < size; i++) {
                                list.put(this._parser.getAttributeName(i), this._parser.getAttributeValue(i));
                            }
                        }
                        
                        // コールバックに連携
                        if (this._callback != null) {
                            // Every callback in this loop runs on the background thread, not the
                            // UI thread.
                            this._callback.startXMLTag(this, this._parser.getName(), list);
                        }
                        
                        // タグリストにタグを設定
                        this._tagList.add(this._parser.getName());
                        
                        break;
                    
                    // 終了タグ
                    case XmlPullParser.END_TAG :
                        
                        if (this._callback != null) {
                            // The tag stack is pushed after startXMLTag and popped after
                            // endXMLTag, so both callbacks see the same stack depth.
                            this._callback.endXMLTag(this, this._parser.getName());
                        }
                        
                        // タグリストから最後に開いたタグを削除
                        this._tagList.remove(this._tagList.size() - 1);
                        
                        break;
                    
                    // 開始タグと終了タグの間の文字列
                    case XmlPullParser.TEXT :
                        
                        // 変換する文字列を取り出す
                        String str = this.stringParse(this._parser.getText());
                        
                        // The innermost open tag is used: in <a>x<b/>y</a>, "y" is reported with
                        // "a" because "b" was already popped. Whitespace between tags also arrives
                        // as TEXT.
                        if (this._callback != null) {
                            // コールバック実行
                            this._callback.getXMLValue(this, this._tagList.get(this._tagList.size() - 1), str);
                        }
                        
                        break;
                    
                    default :
                        break;
                }
                
                // 次のイベント取得
                eventType = this._parser.next();
            }
        }
        catch (XmlPullParserException e) {
            // Parsing stops at the first error; events already sent stay sent. onPostExecute then
            // calls errorXMLLoad instead of endXMLLoad.
            this._error = e;
        }
        catch (IOException e) {
            this._error = e;
        }
        
        return null;
    }
    
    /**
     * XMLパース終了時のイベント
     * 
     * @param result
     */
    @Override
    final protected void onPostExecute(String result) {
        
        // When the cancel flag is set, neither callback runs here. An error without a cancel calls
        // errorXMLLoad, and otherwise endXMLLoad runs.
        if (this._isCancel == true || this._error != null) {
            if (this._isCancel == false && this._error != null && this._callback != null) {
                // コールバックおエラーコードを送る
                this._callback.errorXMLLoad(this, this._error);
            }
        }
        else if (this._callback != null) {
            this._callback.endXMLLoad(this);
        }
        
        // 状態を待機状態に変更
        this._isTask    = false;
        // The labels are reset after the callbacks, so endXMLLoad and errorXMLLoad still read the
        // caller's values.
        this._tag       = -1;
        this._kind      = -1;
    }
    
    /**
     * BackPressでタスクを中止したときのイベント
     * 
     * @param dialog
     */
    @Override
    final public void onCancel(DialogInterface dialog) {
        
        // タスクキャンセルに変更
        this._isCancel = true;
        
        // タスク終了
        this.cancel(true);
    }
    
    /**
     * Cancelで終了したときのイベント
     */
    @Override
    final protected void onCancelled() {
        
        // An error stored before the cancel takes priority, so errorXMLLoad is called instead of
        // cancelXMLLoad.
        if (this._callback != null) {
            if (this._error != null) {
                // エラー発生
                this._callback.errorXMLLoad(this, this._error);
            }
            else {
                // キャンセル時イベント
                this._callback.cancelXMLLoad(this);
            }
        }
        
        // 状態を待機状態に変更
        this._isTask    = false;
        this._tag       = -1;
        this._kind      = -1;
    }
    
    /**
     * パースする文字列を変換する
     * 
     * @param original
     * @return
     */
    public String stringParse(String original) {
        
        // Replacements run in order, so "&amp;" is decoded before the entities after it:
        // "&amp;lt;" becomes "&lt;" and then "<".
        String str = original;
        
        // 「\n」を改行文字「\n」に変換する
        if (str.indexOf("\\n") != -1) {
            // Turns the two characters backslash and n into a newline, so text such as a\nb gives
            // two lines.
            str = str.replace("\\n", "\n");
        }
        
        // 「&amp;」を文字「&」に変換する
        if (str.indexOf("&amp;") != -1) {
            // replaceAll takes a regex, but none of these entity patterns or their replacements
            // contain characters that are special to it, so each one acts as a plain text
            // replacement.
            str = str.replaceAll("&amp;", "&");
        }
        
        // 「&quot;」を文字「"」に変換する
        if (str.indexOf("&quot;") != -1) {
            str = str.replaceAll("&quot;", "\"");
        }
        
        // 「&rsquo;」を文字「'」に変換する
        if (str.indexOf("&rsquo;") != -1) {
            str = str.replaceAll("&rsquo;", "'");
        }
        
        // 「&lt;」を文字「<」に変換する
        if (str.indexOf("&lt;") != -1) {
            str = str.replaceAll("&lt;", "<");
        }
        
        // 「&gt;」を文字「>」に変換する
        if (str.indexOf("&gt;") != -1) {
            str = str.replaceAll("&gt;", ">");
        }
        
        // 「&sbquo;」を文字「,」に変換する
        if (str.indexOf("&sbquo;") != -1) {
            // Several entities map to plain ASCII: &sbquo; to a comma, &mdash; to a hyphen, and
            // &rsquo; to an apostrophe.
            str = str.replaceAll("&sbquo;", ",");
        }
        
        // 「&mdash;」を文字「-」に変換する
        if (str.indexOf("&mdash;") != -1) {
            str = str.replaceAll("&mdash;", "-");
        }
        
        // 「&ldquo;」を文字「“」に変換する
        if (str.indexOf("&ldquo;") != -1) {
            str = str.replaceAll("&ldquo;", "\u201c");
        }
        
        // 「&rdquo;」を文字「”」に変換する
        if (str.indexOf("&rdquo;") != -1) {
            str = str.replaceAll("&rdquo;", "\u201d");
        }
        
        // original must be non-null because indexOf is called on it. Entities not listed above are
        // returned unchanged.
        return str;
    }
}
