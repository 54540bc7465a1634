/*
 * Form field that connects a page's push-notification form to the push subscription service. When
 * attached, it checks each form element named push_channel against the channel states stored in
 * ClientSettings, ticks the checkboxes whose state is "true", and sets any ispush checkbox to
 * whether at least one channel was on. On submit, it splits the form data into channels to
 * subscribe, channels to unsubscribe and other key/value pairs. It attaches those pairs as
 * parameters to each subscribe channel, reloads the push server settings from shared preferences
 * when needed, and sends the changes through PushInfo.updateSubscription.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.SharedPreferences;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.xpush.model.PushChannel;
import com.welmerex.xpush.config.PushConfig;
import com.welmerex.xpush.data.PushInfo;
import com.welmerex.gaea.client.config.ClientSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class PushChannelRegistrar extends FormField {
	
	public PushChannelRegistrar(DomNode nodeDefine) {
		super(nodeDefine);
	}
	
	/**
	 * The normal FormField layout runs first, so the width assignment that follows replaces
	 * whatever width it computed.
	 */
	@Override
	public void layout(int x,int y,int width, int height,Context context) {              
    	super.layout(x,y,width, height,context);
    	frameSize.width = x;
	}
	
	/**
	 * The superclass attach runs before the page's fields are searched and their states restored.
	 */
	@Override
	public void attachTo(PageView parent, Context context) {
        super.attachTo(parent, context);
        
        // 遍历当前Page中的所有表单，取出name="push_channel"的checkbox值
        ArrayList<PageView> tmpLeaf = new ArrayList<PageView>();
        // Matches go into tmpLeaf; checkboxes and hidden inputs with that name are each handled
        // below, and other element kinds are skipped.
        findByName("push_channel", tmpLeaf);
        ClientSettings config = AppConfig.getSettings();
        
        // 改变当前的checkbox值
        int len = tmpLeaf.size();
        boolean ispush = false;
        for (int n = 0; n < len; n++) {
            PageView eleTmp = tmpLeaf.get(n);
            // A checkbox's channel key is its text. A stored value of "true" checks the box, while
            // any other value or a missing key leaves it as it was. For example, channelStates
            // {news=true, sports=false} checks the news box, leaves the sports box alone and sets
            // ispush.
            if (eleTmp.getElementType() == 51 && eleTmp.getInputType().equals("checkbox")) {
                CheckBoxView checkBoxView = (CheckBoxView) eleTmp;
                if (config.channelStates.containsKey(checkBoxView.getText())) {
                	String tmp = (String) config.channelStates.get(checkBoxView.getText());	
                	if(tmp.equals("true")){
                		checkBoxView.setChecked(true);
                		ispush = true;
                	}
                }
            } else if (eleTmp.getElementType() == 51 && eleTmp.getInputType().equals("hidden")) {
                // A hidden input cannot be ticked, so its value serves only as a channel key when
                // deciding ispush.
                HiddenField hiddenView = (HiddenField) eleTmp;
                if (config.channelStates.containsKey(hiddenView.getValue())) {
                	String tmp = (String) config.channelStates.get(hiddenView.getValue());	
                	if(tmp.equals("true")){
                		ispush = true;
                	}
                }
            }
        }
        
        // 根据结果判断ispush字段
        tmpLeaf = new ArrayList<PageView>();
        // A fresh list keeps the push_channel matches out of the ispush lookup.
        findByName("ispush", tmpLeaf);
        len = tmpLeaf.size();
        for (int n = 0; n < len; n++) {
            PageView eleTmp = tmpLeaf.get(n);
            if (eleTmp.getElementType() == 51 && eleTmp.getInputType().equals("checkbox")) {
                CheckBoxView checkBoxView = (CheckBoxView) eleTmp;
                // Each ispush checkbox ends up checked exactly when at least one channel state
                // above was "true"; with no matching channels it is unchecked.
                checkBoxView.setChecked(ispush);
            }
        }
    }
	
    @Override
    public void reset() {
        super.reset();
    }
    
    /**
     * Builds the subscription lists from the form data in one pass, then picks which
     * updateSubscription calls to make from the ispush value.
     */
    @Override
    public void submit() {
        FormData formdata = getFormData();
        String push_channel = "", unpush_channel = "";
        ArrayList<PushChannel> noparamsPushChannels = new ArrayList<PushChannel>();
        ArrayList<PushChannel> noparamsUnPushChannels = new ArrayList<PushChannel>();
        PushChannel push = null;
        FormData dyParam = new FormData();
        
        // Each non-empty push_channel value becomes a subscribe channel, and each non-empty
        // unpush_channel value becomes an unsubscribe channel; empty values are dropped. Every
        // other key except ispush is kept in dyParam as an extra parameter, in form order.
        for (int i = 0; i < formdata.size(); i++) {
            String key = formdata.keyAt(i);
            String value = formdata.valueAt(i);
            
            if (key.equals("push_channel")) {
                push_channel = value;
                if(push_channel.length()>0){
                	push = new PushChannel();
                	push.name = push_channel;
                	noparamsPushChannels.add(push);
                }
            } else if (key.equals("unpush_channel")) {
                unpush_channel = value;
                if(unpush_channel.length()>0){
                	 push = new PushChannel();
                	 push.name = unpush_channel;
                	 noparamsUnPushChannels.add(push);
                }
            } else if(!key.equals("ispush")){
            	dyParam.add(key, value);
            }
        }
        
        // Each subscribe channel receives every dyParam pair as its own single-entry map. For
        // example, form data city=a, lang=b gives each channel the two maps {city=a} and {lang=b}.
        // Unsubscribe channels get no parameters.
        Iterator<PushChannel> channels = noparamsPushChannels.iterator();
        while(channels.hasNext()){
        	push = channels.next();
        	for(int i = 0; dyParam != null && i < dyParam.size(); i++){
        		LinkedHashMap<String, String> dyParamtmp = new LinkedHashMap<String, String>();
        		dyParamtmp.put(dyParam.keyAt(i), dyParam.valueAt(i));
        		push.params.add(dyParamtmp);
        	}
        }
        
        // The stored server version, PNS URL and subscription flag are read back from the app's
        // private preferences when PushConfig.serverVersion is null, empty, or has a first digit
        // below 4. For "3.2" the check is 3 < 4, so the values are reloaded. A first character
        // that is not a digit makes parseInt throw NumberFormatException.
        if(PushConfig.serverVersion==null||PushConfig.serverVersion.length()==0
        		||(PushConfig.serverVersion.length() > 0 && Integer.parseInt(PushConfig.serverVersion.substring(0,1)) < 4)){
        	SharedPreferences sPrefs = GaeaManager.getTopActivity()
        			.getSharedPreferences(
        			GaeaManager.getTopActivity().getPackageName(),
    					Context.MODE_PRIVATE);
        	PushConfig.serverVersion = sPrefs.getString("pushServerVersion", "");
        	PushConfig.pnsUrl = sPrefs.getString("pushPNSUrl", "");
        	PushConfig.subscribed = sPrefs.getBoolean("pushSubscribed", false);
        }
        
        PushInfo pushInfo = new PushInfo(getPage().hostContext);
        // With a non-blank ispush, "true" subscribes the push_channel list when it is non-empty;
        // any other value sends that same list with false when it is non-empty. Without ispush,
        // both lists are sent, subscriptions first.
        String ispush = formdata.get("ispush");
        if(ispush!=null&&ispush.trim().length()>0){
        	if(ispush.equals("true")&&noparamsPushChannels!=null&&noparamsPushChannels.size()>0){
        		pushInfo.updateSubscription(noparamsPushChannels, true, getApp());
        	}else if(noparamsUnPushChannels!=null&&noparamsPushChannels.size()>0){
        		pushInfo.updateSubscription(noparamsPushChannels, false, getApp());
        	}
        }else{
        	if(noparamsPushChannels!=null&&noparamsPushChannels.size()>0){
        		pushInfo.updateSubscription(noparamsPushChannels, true, getApp());
        	}
        	if(noparamsUnPushChannels!=null&&noparamsUnPushChannels.size()>0){
        		pushInfo.updateSubscription(noparamsUnPushChannels, false, getApp());
        	}
        }
    }
}
