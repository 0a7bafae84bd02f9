/*
 * Connects in-app billing through IabHelper to the native method onPuchaseCallback. Callers on any
 * thread use the static methods, which post a Message to the Handler built in the constructor, and
 * that Handler runs the matching instance method on the constructor's thread. Each result is
 * posted through the interface's runGLThreadFromPurchaseGooglePlay as a tag plus a string. Calls
 * must come in this order: constructor, then start (which creates the helper), then init (which
 * connects it), and only then purchases, restores, product queries and commits. A reported
 * purchase is held in _pendingPurchases under its transaction ID until commitTransaction consumes
 * it.
 */
package jp.co.pelvimex.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

// エクスポートする関数が宣言されているクラス
public class FWPurchaseGooglePlay {
    /**
     * Tags passed to onPuchaseCallback for successful results; error results use the same tag
     * argument for the billing response code or one of this class's negative codes.
     */
    protected static final int TRANSACTION_PURCHASED = 100;
    protected static final int GET_SKU_DETAILS = 101;
    protected static final int SETUP_FINISHED = 102;
    protected static final int COMMIT_TRANSACTION_FINISHED = 103;
    
    // 呼び出し可能な関数番号一覧
    protected static final int CALLFUNC_PURCHASEPRODUCT = 0; // purchaseProduct
    protected static final int CALLFUNC_RESTORETRANSACTIONS = 1; // restoreTransactions
    protected static final int CALLFUNC_COMMITTRANSACTIONS = 2; // commitTransaction
    protected static final int CALLFUNC_REQUESTPRODUCTSINFO = 3; // requestProductsInfo
    protected static final int CALLFUNC_INIT = 4; // init
    
    /** 有料アイテム */
    protected static String[] _comsumeItemIds;
    
    /**
     * Declared native, so its body lives outside Java; it is only called from Runnables handed to
     * runGLThreadFromPurchaseGooglePlay.
     */
    public static native void onPuchaseCallback(int tag, String json);
    /**
     * Static so the static entry points can reach it; each new instance replaces it, so messages
     * go to the most recently constructed instance.
     */
    protected static Handler _messageHandler;
    
    protected Activity _activity;
    /**
     * Every callback to native code is posted through this interface's
     * runGLThreadFromPurchaseGooglePlay.
     */
    protected FWPurchaseGooglePlayInterface _purchaseGooglePlayInterface;
    /** 結果を取得する際に使用する ID */
    protected int _requestCode = 8286;
    /**
     * Null until start runs and again after release; only handleActivityResult and the purchase
     * listener check for null, and the other methods expect start to have run.
     */
    protected IabHelper _helper;
    /**
     * Set only when setup succeeds and cleared by release; init reads it to skip a second
     * startSetup.
     */
    protected boolean _setupDone = false;
    
    // ペンディング中の購入(消費されていない購入)
    protected Map<String, Purchase> _pendingPurchases;
    
    static final String LOG_CODE_IAB = "InAppBill";
    // 文字列からランダムにString作成
    private static class RandomString {
        protected final Random random = new Random();
        protected final char[] symbols = new char[36];
        /**
         * Reused by every nextString call, which overwrites it and copies it into a new String.
         */
        protected final char[] buf;

        /**
         * Fills symbols with '0' to '9' at indexes 0 to 9 and 'a' to 'z' at 10 to 35, so index 12
         * gives 'a' + 2 = 'c'; a length below 1 is rejected.
         */
        public RandomString(int length) {
            for (int idx = 0; idx < 10; ++idx)
                symbols[idx] = (char) ('0' + idx);
            for (int idx = 10; idx < 36; ++idx)
                symbols[idx] = (char) ('a' + idx - 10);

            if (length < 1)
                throw new IllegalArgumentException("length < 1: " + length);

            buf = new char[length];
        }

        public String nextString() {
            for (int idx = 0; idx < buf.length; ++idx)
                buf[idx] = symbols[random.nextInt(symbols.length)];
            return new String(buf);
        }
    }
    /**
     * Payload from the latest purchaseProduct call; the purchase listener rejects any purchase
     * whose developer payload differs, and each new purchase overwrites this value.
     */
    protected String _payload;
    
    // コンストラクタ
    public FWPurchaseGooglePlay(Activity activity, FWPurchaseGooglePlayInterface purchaseGooglePlayInterface){
        // The constructor must run on a thread with a Looper, because the Handler created below
        // binds to the calling thread.
        _activity = activity;
        _purchaseGooglePlayInterface = purchaseGooglePlayInterface;
        
        // staticな関数からでもメッセージハンドラが使えるように。
        createMessageHandler();
        
        // ペンディング中の購入用
        _pendingPurchases = new HashMap<String, Purchase>();
    }
    
    // 開始
    public void start(int requestCode, String[] comsumeItemIds){
        // This code is passed to launchPurchaseFlow; the activity must pass its results to
        // handleActivityResult before the purchase listener can fire.
        _requestCode = requestCode;
        // Only SKUs in this list are restored, accepted after a purchase, or consumed on commit.
        _comsumeItemIds = comsumeItemIds;
        
        // ヘルパークラスを作成
        _helper = new IabHelper(_activity, null);
    }
    
    // メッセージハンドラ生成
    protected void createMessageHandler(){
        // Handler() binds to the Looper of the thread that creates it, so every dispatched call
        // runs on the constructor's thread in the order it was posted.
        _messageHandler = new Handler(){
            public void handleMessage(Message msg){
                switch(msg.what){
                case CALLFUNC_PURCHASEPRODUCT :
                    // msg.obj holds the argument set by the matching static method: a product ID
                    // here, a transaction string for commits, and a String[] for product info.
                    purchaseProduct((String)msg.obj);
                    break;
                case CALLFUNC_RESTORETRANSACTIONS :
                    restoreTransactions();
                    break;
                case CALLFUNC_COMMITTRANSACTIONS :
                    commitTransaction((String)msg.obj);
                    break;
                case CALLFUNC_REQUESTPRODUCTSINFO :
                    requestProductsInfo((String[])msg.obj);
                    break;
                case CALLFUNC_INIT :
                    init();
                    break;
                }
            }
        };
    }
    
    // 終了処理
    public void release(){
        _activity = null;
        
        // ヘルパークラスを開放
        if(_helper != null) {
            // After release, start must run again before init, because init calls startSetup on
            // _helper.
            _helper.dispose();
            _helper = null;
            _setupDone = false;
        }
    }
    
    // 初期化
    public void init(){
        // A repeated init skips setup and reports "INITED", so SETUP_FINISHED can carry "INITED",
        // "SUCCESS" or "FAILED".
        if(_setupDone) {
            _purchaseGooglePlayInterface.runGLThreadFromPurchaseGooglePlay(new Runnable(){
                public void run(){
                    onPuchaseCallback(SETUP_FINISHED, "INITED");
                }
            });
        } else {
            // Google Playと接続開始
            _helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    // 成功したかどうか
                    final String param;
                    // Only a successful setup sets _setupDone; after a failure the next init tries
                    // startSetup again.
                    if(result.isSuccess()){
                        Log.d(LOG_CODE_IAB, "InAppBill start");
                        
                        // 成功した場合
                        _setupDone = true;
                        // param is final so the Runnable below can capture it.
                        param = "SUCCESS";
                    } else {
                        // 失敗
                        Log.e(LOG_CODE_IAB, "InAppBill start failure: " + result);
                        
                        // 失敗
                        param = "FAILED";
                    }
                    
                    // コールバックを実行
                    _purchaseGooglePlayInterface.runGLThreadFromPurchaseGooglePlay(new Runnable(){
                        public void run(){
                            onPuchaseCallback(SETUP_FINISHED, param);
                        }
                    });
                }
            });
        }
    }
    
    // 購入情報を復元
    public void restoreTransactions() {
        Log.d(LOG_CODE_IAB, "InAppBill restoreTransactions");
        
        // Exceptions thrown when starting the query land in the catch and show only as a Toast,
        // while an asynchronous failure goes to native code through callPuchaseErrorCallback.
        try {
            // 在庫を照会するコールバック
            _helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (result.isFailure()) {
                        // エラーの場合
                        Log.e(LOG_CODE_IAB, "Inventory Query Failure: " + result.getMessage());
                        callPuchaseErrorCallback(result.getResponse(), result.getMessage());
                        
                        return;
                    } else {
                        // 最初に見つかった購入を復元
                        for (String skuId : _comsumeItemIds) {
                            // SKUs are checked in list order and only the first owned one is
                            // reported; with ["a","b"] both owned, only "a" is sent. If no listed
                            // SKU is owned, nothing is sent.
                            if(inventory.hasPurchase(skuId)) {
                                // 購入扱いにする
                                Purchase purchase = inventory.getPurchase(skuId);
                                callPuchaseCallback(purchase);
                                
                                break;
                            }
                        }
                    }
                }
            });
            
            Log.d(LOG_CODE_IAB, "InAppBill restoreTransactions");
        } catch (Exception e) {
            // エラー
            Log.e(LOG_CODE_IAB, e.getMessage(), e);
            Toast.makeText(_activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    // 購入したものを正常に受け取ったことを確認
    public void commitTransaction(String transaction) {
        // transaction must be the exact key stored by callPuchaseCallback. The entry is removed
        // before consuming, so a failed consume drops it from _pendingPurchases, and it can only
        // return through restoreTransactions.
        Log.d(LOG_CODE_IAB, "InAppBill commitTransaction: " + transaction);
        
        // ペンディング中の購入を取得
        Purchase purchase = _pendingPurchases.get(transaction);
        
        // ペンディング中の購入から削除
        _pendingPurchases.remove(transaction);
        
        // SKUを得る
        String sku = purchase.getSku();
        
        // 消費型(コイン・ジェムなど)
        for (String skuId : _comsumeItemIds) {
            // Only listed SKUs are consumed; a pending purchase with any other SKU is removed with
            // no consume and no COMMIT_TRANSACTION_FINISHED.
            if(sku.equals(skuId)) {
            
                // 消費する
                _helper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        if(result.isSuccess()){
                            // The completion callback carries an empty string, so it does not say
                            // which transaction finished.
                            callcommitTransactionCallback();
                        } else {
                            // エラー
                            Log.e(LOG_CODE_IAB, "InAppBill Failure 5: " + result);
                            
                            // エラーの場合
                            callPuchaseErrorCallback(result.getResponse(), result.getMessage());
                        }
                    }
                });
                
                break;
            }
        }
    }
    
    
    
    
    
    // 購入コールバック（GLスレッドで実行）
    protected void callPuchaseCallback(Purchase purchase){
        // 購入コールバック（GLスレッドで実行）
        try {
            String receipt, transaction, signature, product_id, json;
            
            // The unchanged purchase JSON is sent as the receipt, together with its signature.
            receipt = purchase.getOriginalJson();
            JSONObject jsonObj = new JSONObject(receipt);
            // The transaction ID is orderId if present, else purchaseToken, else token; optString
            // returns an empty string when none of these exists.
            if (jsonObj.has("orderId")) {
                transaction = jsonObj.getString("orderId");
            } else if (jsonObj.has("purchaseToken")) {
                transaction = jsonObj.getString("purchaseToken");
            } else {
                transaction = jsonObj.optString("token");
            }
            
            // Stores the purchase under that ID for commitTransaction; reporting the same purchase
            // again, for example from a restore, replaces the entry instead of adding one.
            _pendingPurchases.put(transaction, purchase);
            
            signature = purchase.getSignature();
            product_id = purchase.getSku();
            
            // The result is one JSON object with four string fields (receipt, transaction,
            // signature, product_id), sent under TRANSACTION_PURCHASED.
            JSONObject param = new JSONObject();
            param.put("receipt", receipt);
            param.put("transaction", transaction);
            param.put("signature", signature);
            param.put("product_id", product_id);
            json = param.toString();
            
            // Copied to a final local so the anonymous Runnable can capture it.
            final String fJson = json;
            _purchaseGooglePlayInterface.runGLThreadFromPurchaseGooglePlay(new Runnable(){
                public void run(){
                    onPuchaseCallback(TRANSACTION_PURCHASED, fJson);
                }
            });
        } catch (Exception e) {
            // If the JSON cannot be built, the failure is only logged and shown as a Toast, and
            // native code gets no callback for this purchase.
            Log.e(LOG_CODE_IAB, e.getMessage(), e);
            Toast.makeText(_activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    // エラーコールバック（GLスレッドで実行）
    protected void callPuchaseErrorCallback(int state, String message){
        // エラーコールバック（GLスレッドで実行）
        try {
            // The JSON holds only the message; the state goes out as the callback tag, for example
            // -10001 for a null purchase.
            JSONObject param = new JSONObject();
            param.put("message", message);
            String rJson = param.toString();
            
            final int fState = state;
            final String fJson = rJson;
            _purchaseGooglePlayInterface.runGLThreadFromPurchaseGooglePlay(new Runnable(){
                public void run(){
                    onPuchaseCallback(fState, fJson);
                }
            });
        } catch (Exception e) {
            Log.e(LOG_CODE_IAB, e.getMessage(), e);
            Toast.makeText(_activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    // 購入商品情報のコールバック（GLスレッドで実行）
    protected void callPuchaseProductsInfoCallback(Inventory inventory){
        // Items are keyed "0", "1" and so on in the order getAllSkuDetails returns them, so two
        // SKUs give {"0":{sku,title,price,currency},"1":{...}}; an empty inventory gives "{}".
        try {
            // json
            JSONObject param = new JSONObject();
            
            // 取得結果のItemを書き込む
            int count = 0;
            List<SkuDetails> list = inventory.getAllSkuDetails();
            for(SkuDetails sd : list) {
                JSONObject itemObj = new JSONObject();
                String sku, title, price, currency;
                sku = sd.getSku();
                title = sd.getTitle();
                price = sd.getPrice();
                currency = sd.getPriceCurrencyCode();
                itemObj.put("sku", sku);
                itemObj.put("title", title);
                itemObj.put("price", price);
                itemObj.put("currency", currency);
                param.put(Integer.toString(count), itemObj);
                
                ++count;
            }
            
            String json = param.toString();
            
            // コールバック
            final String fJson = json;
            _purchaseGooglePlayInterface.runGLThreadFromPurchaseGooglePlay(new Runnable(){
                public void run(){
                    onPuchaseCallback(GET_SKU_DETAILS, fJson);
                }
            });
        } catch (Exception e) {
            Log.e(LOG_CODE_IAB, e.getMessage(), e);
            Toast.makeText(_activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 正常に受け取ったことを確認した際のコールバック（GLスレッドで実行）
     */
    protected void callcommitTransactionCallback(){
        // Sent with an empty string, so no transaction ID reaches the receiver.
        _purchaseGooglePlayInterface.runGLThreadFromPurchaseGooglePlay(new Runnable(){
            public void run(){
                onPuchaseCallback(COMMIT_TRANSACTION_FINISHED, "");
            }
        });
    }
    
    // アクティビティが終了
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        // ヘルパークラスが無い場合
        if(_helper == null) return false;
        
        // アクティビティが終了した際の結果
        if (_helper.handleActivityResult(requestCode, resultCode, data)) {
            // True only when the helper recognized and handled the result; false covers both a
            // missing helper and results for other requests, which are left to the activity.
            return true;
        }
        return false;
    }
    
    // 課金を購入するコールバック
    IabHelper.OnIabPurchaseFinishedListener _purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Reached after handleActivityResult passes the purchase result to IabHelper. Checks run
        // in order: helper present, result succeeded, purchase present, payload matches, SKU
        // listed; the first check that fails sends one error callback and stops.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            // ヘルパークラスが無い場合
            if(_helper == null){
                // -10000, -10001 and -10002 are tags defined only in this class, which keeps them
                // apart from the billing response codes.
                callPuchaseErrorCallback(-10000, "iabHelper is null");
                return;
            }
            
            // 購入エラー
            if (result.isFailure()) {
                // エラー
                Log.e(LOG_CODE_IAB, "InAppBill Failure 1: " + result);
                
                // 同じアイテムを購入しようとした場合(レスポンス 7: 所有済み)、restore
                if(7 == result.getResponse()){
                    // Instead of an error, this calls restoreTransactions, which reports the first
                    // owned listed SKU; that SKU may differ from the one requested.
                    restoreTransactions();
                // 通常
                } else {
                    // エラー
                    callPuchaseErrorCallback(result.getResponse(), result.getMessage());
                }
                
                return;
            }
            
            // 購入成功
            else if (purchase == null) {
                // エラー
                Log.e(LOG_CODE_IAB, "InAppBill Failure 2: purchase is null");
                callPuchaseErrorCallback(-10001, "purchase is null");
                
                return;
            }
            
            // 請求前のペイロードが一致しない場合
            if(!purchase.getDeveloperPayload().equals(_payload)) { 
                // エラー
                Log.e(LOG_CODE_IAB, "InAppBill Failure 3: " + result);
                callPuchaseErrorCallback(result.getResponse(), result.getMessage());
                
                return;
            }
            
            // 購入されたかどうか
            boolean isPurchase = false;
            
            // 消費型(コイン・ジェムなど)
            for (String skuId : _comsumeItemIds) {
                // There is no break, so each matching entry in _comsumeItemIds sends a callback;
                // with distinct IDs that means once.
                if(purchase.getSku().equals(skuId)) {
                    
                    // コールバック
                    callPuchaseCallback(purchase);
                    
                    isPurchase = true;
                }
            }
            
            // 該当するアイテムが無い場合
            if(!isPurchase) {
                // エラー
                Log.e(LOG_CODE_IAB, "InAppBill Failure 4: item not found");
                callPuchaseErrorCallback(-10002, "item not found");
            }
        }
    };
    
    // 課金を購入
    public void purchaseProduct(String productId) {
        Log.d(LOG_CODE_IAB, "InAppBill purchaseProduct: " + productId);
        
        // 非同期処理中の場合は何もしない
        if(_helper.mAsyncInProgress) return;
        
        // Each request gets a new 36-character payload; if a helper operation is already running,
        // the method has returned above with no callback.
        RandomString gen = new RandomString(36);
        _payload = gen.nextString();
        try {
            // The outcome reaches _purchaseFinishedListener once the activity passes its result,
            // with _requestCode, to handleActivityResult.
            _helper.launchPurchaseFlow(_activity, productId, _requestCode, _purchaseFinishedListener, _payload);
        } catch (Exception e) {
            // エラー
            Log.e(LOG_CODE_IAB, e.getMessage(), e);
            Toast.makeText(_activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    // 課金情報をリクエスト(自動でコールバック)
    public void requestProductsInfo(String[] skus) {
        try {
            Log.d(LOG_CODE_IAB, "InAppBill requestProductsInfo");
            
            // データ読み込み
            List<String> list = new ArrayList<String>();
            // A null array throws inside the try, which ends as a Toast with no callback.
            for(String iSku : skus) {
                list.add(iSku);
            }
            // Passing true asks for item details as well as purchases, so the inventory carries
            // the SkuDetails that callPuchaseProductsInfoCallback reads.
            _helper.queryInventoryAsync(true, list, new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (result.isFailure()) {
                        // エラーの場合
                        callPuchaseErrorCallback(result.getResponse(), result.getMessage());
                        
                        return;
                    }
                    else {
                        // コールバック実行
                        callPuchaseProductsInfoCallback(inventory);
                    }
                }
            });
        } catch (Exception e) {
            // エラー
            Log.e(LOG_CODE_IAB, e.getMessage(), e);
            Toast.makeText(_activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    // 静的に呼びだされた際にメッセージを投げる
    public static void staticPurchaseProduct(String productId){
        // Until an instance has been constructed the handler is null, and the call is dropped
        // without any callback.
        if(_messageHandler == null) return;
        
        Message msg = new Message();
        msg.what = CALLFUNC_PURCHASEPRODUCT;
        msg.obj = productId;
        _messageHandler.sendMessage(msg);
    }
    public static void staticRestoreTransactions(){
        if(_messageHandler == null) return;
        
        Message msg = new Message();
        msg.what = CALLFUNC_RESTORETRANSACTIONS;
        _messageHandler.sendMessage(msg);
    }
    /**
     * transaction must be the value received in the transaction field of a TRANSACTION_PURCHASED
     * callback.
     */
    public static void staticCommitTransaction(String transaction){
        if(_messageHandler == null) return;
        
        Message msg = new Message();
        msg.what = CALLFUNC_COMMITTRANSACTIONS;
        msg.obj = transaction;
        _messageHandler.sendMessage(msg);
    }
    /**
     * The result comes back later as a SETUP_FINISHED callback.
     */
    public static void staticInit(){
        if(_messageHandler == null) return;
        
        Message msg = new Message();
        msg.what = CALLFUNC_INIT;
        _messageHandler.sendMessage(msg);
    }
    /**
     * The array itself is passed as msg.obj and read later on the handler's thread.
     */
    public static void staticRequestProductsInfo(String[] skus){
        if(_messageHandler == null) return;
        
        Message msg = new Message();
        msg.what = CALLFUNC_REQUESTPRODUCTSINFO;
        msg.obj = skus;
        _messageHandler.sendMessage(msg);
    }
    
}
