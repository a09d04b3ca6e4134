package atp.android.lib.xml;

import java.util.HashMap;

/**
 * ALXMLParserのコールバック
 */
public interface ALXMLParserCallback {
    
    /**
     * XMLパース開始時のイベント
     * 
     * @param xmlParser
     */
    public void startXMLLoad(ALXMLParser xmlParser);
    
    /**
     * XMLパースタグ開始時のイベント
     * 
     * @param xmlParser
     */
    public void startXMLTag(ALXMLParser xmlParser, String tagName, HashMap<String, String> attributeList);
    
    /**
     * XMLパースタグ終了時のイベント
     * 
     * @param xmlParser
     */
    public void endXMLTag(ALXMLParser xmlParser, String tagName);
    
    /**
     * XMLパースしたときの文字列を取得
     * 
     * @param xmlParser
     */
    public void getXMLValue(ALXMLParser xmlParser, String tagName, String value);
    
    /**
     * XMLパース終了時のイベント
     * 
     * @param xmlParser
     */
    public void endXMLLoad(ALXMLParser xmlParser);
    
    /**
     * XMLパースエラー時のイベント
     * 
     * @param xmlParser
     * @param error
     */
    public void errorXMLLoad(ALXMLParser xmlParser, Throwable error);
    
    /**
     * XMLパースキャンセル時のイベント
     * 
     * @param xmlParser
     */
    public void cancelXMLLoad(ALXMLParser xmlParser);
}
