/*
 * Runs a data request of type D through the subclass's sendSync, either on the calling thread
 * (SendInline) or on a background task (SendWithCallback). Identical requests are merged by a
 * token hashed from their arguments: activeTokens holds the tokens in flight, and mapCallbacks
 * queues callbacks per token until the first sender finishes. On completion the token is removed,
 * then onSuccess or onError, the result handlers, the EVENT_OK or EVENT_ERROR event, the optional
 * requestStory and the queued callbacks are run in that order. Successful data is saved by onSave
 * into the storage that getCacheType selects: none, one shared storage, or one storage per domain
 * token. If the first argument is already a dataClass instance, it is taken as cached data and
 * answered without sending.
 */
package com.garraria.updater;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garraria.ArgumentHasher;
import com.garraria.EventsUtils;
import com.garraria.HistoryHelper;
import com.garraria.Logger;
import com.garraria.ThreadTransanction;
import com.garraria.setting.SettingHelper;
import com.garraria.strings.ObjectDumper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Базовый запрос: отправляется синхронно или асинхронно, сохраняет результат в кеш и оповещает обработчики.
 *
 * @param <D> тип возвращаемый запросом
 */
public abstract class Request<D extends Serializable> {


    /**
     * Values for getCacheType: 0 keeps no cache, 1 uses one storage for all arguments, and 2 uses
     * a storage per domain token.
     */
    public static final int STORAGE_TYPE_NOTHING = 0;
    public static final int STORAGE_TYPE_SINGLE = 1;
    public static final int STORAGE_TYPE_MULTIPLE_BY_ARGS = 2;
    /**
     * Supplies text about the last API call for error logs; if it is unset or throws, the logs get
     * empty text instead.
     */
    public static Function0<String> LastCurlFinder;
    public static final Object[] EmptyArgs = new Object[0];
    /**
     * logRequestDelay compares arguments with this array by identity, so only this exact instance
     * marks a skipped sub-request, not any empty array.
     */
    public static final Object[] NullArgs = new Object[0];
    /**
     * Name-to-request registry filled in setClassAndName when isStaticRequest is true; a later
     * request with the same name replaces the earlier one.
     */
    public static final HashMap<String, Request> requests = new HashMap<>();
    /**
     * Main-looper Handler, created on first use by SendInline.
     */
    static Handler handler;
    /**
     * Event ids are set in setClassAndName, so they stay null until it runs and
     * hasOKEvent/hasErrorEvent throw before then.
     */
    public Integer EVENT_OK;
    public Integer EVENT_ERROR;

    protected String name;
    /**
     * Used to spot cached data passed as an argument and to leave such data out of token hashing.
     */
    private Class<D> dataClass;
    /**
     * историие запросов, если hasRequestStory() = true
     */
    private ArrayList<Response<D>> requestStory = new ArrayList<>();
    /**
     * токены всех активных запросов, для того чтобы не бить два одинаковых запроса подрят.
     */
    private ConcurrentLinkedQueue<Integer> activeTokens = new ConcurrentLinkedQueue<Integer>();
    /**
     * колбеки ответа по токену запроса
     */
    private HashMap<Integer, ArrayList<ResponseCallback>> mapCallbacks = new HashMap<Integer, ArrayList<ResponseCallback>>();
    /**
     * обработчики результатов запроса
     */
    private ArrayList<Function1<Response<D>, Unit>> resultHandlers = new ArrayList<Function1<Response<D>, Unit>>();
    /**
     * Created lazily by getCacheStorage or getMultiStorage; singleStorage is created on first use
     * in getCacheStorage.
     */
    private SettingStorageCache<Integer, D> multiStorage;
    private SettingHelper.Storage<D> singleStorage;

    public Request(Class<D> dataClass, String name) {
        setClassAndName(dataClass, name);
    }

    /**
     * Leaves dataClass, name and event ids null; setClassAndName must be called before any send,
     * since the send paths call dataClass.isInstance.
     */
    public Request() {
    }

    /**
     * Never returns an empty array: Args() gives a one-element array holding an empty array, while
     * Args(5) gives [5] unchanged.
     */
    public static Object[] Args(Object... args) {
        if (args.length == 0)
            return new Object[]{new Object[0]};
        return args;
    }

    /**
     * отправляет в лог ошибку запроса
     */
    private void logErrorRequest(Exception e) {
        // Each optional part is caught on its own, so a failing history helper or curl finder only
        // drops that part and the error is still sent.
        String errorApi;
        String history;
        try {
            history = "\n" + HistoryHelper.INSTANCE.toHistoryString();
        } catch (Exception ex) {
            history = "";
        }
        try {
            errorApi = LastCurlFinder.invoke();
        } catch (Exception ex) {
            errorApi = null;
        }
        if (errorApi == null) errorApi = "";
        Logger.send("ErrorRequest", e, this.getClass().getSimpleName() + "\n" + errorApi + history);
    }

    /**
     * Does nothing unless logs are shown. For a BaseMultiRequest it prefixes the names of
     * sub-requests whose argument slot exists and is not NullArgs, e.g. three sub-requests with
     * args [x, NullArgs] log "[first] 120ms".
     */
    private void logRequestDelay(long start, Object[] args) {
        if (!ThreadTransanction.AppLog.IsShowLogs) return;
        StringBuilder builder = new StringBuilder();
        if (this instanceof BaseMultiRequest) {
            Request[] requests = ((BaseMultiRequest) this).getRequests();
            int length = requests.length;
            builder.append("[");
            boolean isFirst = true;
            for (int i = 0; i < length; i++) {
                if (args.length <= i || args[i] == NullArgs)
                    continue;
                if (!isFirst) {
                    builder.append(",");
                }
                isFirst = false;
                builder.append(requests[i].getName());
            }
            builder.append("] ");
        }
        Logger.send(null, builder.append(System.currentTimeMillis() - start).append("ms").toString(), getName());
    }

    /**
     * Each handler runs in its own try, so one throwing handler is logged and the rest still get
     * the response.
     */
    private void onResultForHandlers(Response<D> response) {
        for (Function1<Response<D>, Unit> h : resultHandlers) {
            try {
                h.invoke(response);
            } catch (Throwable e) {
                Logger.send("ErrorRequestHandler", e);
            }
        }
    }

    /**
     * чтение текущего значения хранилища с учетом настроек
     */
    private D readFromStorage(SettingHelper.Storage<D> storage, Object... args) {
        if (isNeedSave(args)) {//если нужно сохранять то считываем с диска
            return storage.get();
        } else// иначе только с памяти
            return storage.getFromMemory();
    }

    /**
     * Restores the interrupt flag after an interrupt, so the isInterrupted checks in SendInline's
     * wait loops end the wait.
     */
    public static final void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Background send with no callback; returns the request token.
     */
    public Integer Send(Object... args) {
        return SendWithCallback(null, args);
    }

    /**
     * осуществиться запрос, выполнится в том же потоке
     */
    public Response<D> SendInline(Object... args) {
        // Cache shortcut: if the first full argument is a D, it is returned at once as a
        // successful response with the remaining args, without sending, history, onSave or
        // handlers.
        Object[] fullArgs = getFullArgs(args);
        if (fullArgs.length > 0) {
            Object cache = get(0, fullArgs);
            if (dataClass.isInstance(cache)) {
                Object[] newArgs = new Object[fullArgs.length - 1];
                System.arraycopy(fullArgs, 1, newArgs, 0, fullArgs.length - 1);
                return SendWithResult((D) cache, null, newArgs);
            }
        }
        // History records the caller's arguments, not the full arguments.
        HistoryHelper.add(this, args);
        final Long start = System.currentTimeMillis();
        /// токен запроса - ключ очереди
        final Integer token = getToken(fullArgs);
        // One-element array so the anonymous callback below can hand its response back to this
        // method.
        final Response<D>[] holder = new Response[1];
        boolean success;
        // The contains check and callback registration happen under the mapCallbacks lock, the
        // same lock the completion code takes to remove the callbacks.
        synchronized (mapCallbacks) {
        success = activeTokens.contains(token);
        if (success) { // запрос с таким токеном уже выполняется, ждем его результат
            ArrayList<ResponseCallback> callbacks = null;
            /// загоняем callback тоесть колл бэки в свою очередь
            if (!mapCallbacks.containsKey(token)) {
                mapCallbacks.put(token, callbacks = new ArrayList<ResponseCallback>());
            } else
                callbacks = mapCallbacks.get(token);
            callbacks.add(new ResponseCallback() {
                @Override
                public void onError(Response response) {
                    holder[0] = (Response<D>) response;
                }

                @Override
                public void onSuccess(Response response) {
                    holder[0] = (Response<D>) response;
                }
            });
        } else {
            activeTokens.add(token);// добавили в очередь токен
        }
        }

        // Polls every 20 ms until the owner removes the token, which happens in a main-thread post
        // just before callbacks run; then polls up to 20 more times (about 400 ms) for the
        // callback. If still nothing, the request is sent again here.
        if (success) {// запрос дублируется и еще открыт
            while (activeTokens.contains(token) && !Thread.currentThread().isInterrupted())
                sleep(20);
            int errc = 0;
            while (holder[0] == null && errc++ < 20 && !Thread.currentThread().isInterrupted())// если результат не вернула будет крутить со скоростью 20 мс
                sleep(20);
            if (holder[0] != null)
                return holder[0];

        }
        // isOk stays false unless every step below succeeds, so any exception yields a failed
        // response.
        final Response<D> aResult = new Response<D>();
        aResult.token = token;
        aResult.args = fullArgs;
        try {
            try {
                // isTest picks the test data path; an exception is logged and leaves data null,
                // which makes the response fail.
                aResult.data = isTest(fullArgs) ? sendTestSync(fullArgs) : sendSync(fullArgs);
            } catch (Exception e) {
                logErrorRequest(e);
            }

            if (aResult.data != null)
                validateData(aResult.data);
            logRequestDelay(start, fullArgs);
            // A response is OK only when data is non-null and isSuccess accepts it.
            aResult.isOk = aResult.data != null ? isSuccess(aResult) : false;
            if (!aResult.isOk) {
                // Stays 700 when data is null, not a ResponceData or has a null code. Codes below
                // 300 are logged as validation errors (HTTP OK but rejected by isSuccess), 300–599
                // as ErrorRequest (e.g. 404), and 600 or more, including the default 700, are not
                // logged here.
                int code_raw = 700;
                try {
                    code_raw = ((ResponceData) aResult.data).code_raw;
                } catch (Exception e) {

                }
                try {
                    code_raw = ((ResponceData) aResult.data).code_raw;
                } catch (Exception e) {

                }
                if (code_raw < 600) {
                    if (code_raw < 300)
                        logErrorRequest("ErrorRequestValidation", (D) aResult.data);
                    else
                        logErrorRequest("ErrorRequest", (D) aResult.data);
                }
            }
        } catch (Exception e) {
            logErrorRequest(e);
        }
        // Saving happens on the calling thread before notifications are posted, so the cache
        // already holds the new data when handlers run.
        if (aResult.isOk)
            onSave(aResult);
        // All notifications for inline sends run on the main thread, after this method has
        // returned aResult.
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removing the token first lets waiting duplicate callers leave their first loop;
                // they then wait for their callback below.
                activeTokens.remove(token);
                RequestErrorsKt.setLastResponse(Request.this, fullArgs, aResult);
                if (aResult.isOk) {
                    onSuccess(aResult);
                    onResultForHandlers(aResult);
                    EventsUtils.Event(EVENT_OK, aResult);
                } else {
                    onError(aResult);
                    onResultForHandlers(aResult);
                    EventsUtils.Event(EVENT_ERROR, aResult);
                }
                if (hasRequestStory())
                    requestStory.add(aResult);
                try {
                    ArrayList<ResponseCallback> callbacks;
                    synchronized (mapCallbacks) {
                        // Removed under the lock so registration in either send method cannot add
                        // to a list that is being delivered.
                        callbacks = (ArrayList<ResponseCallback>) mapCallbacks.remove(token);
                    }
                    if (callbacks != null) {
                        for (ResponseCallback callback : callbacks) {
                            if (callback != null)
                                if (aResult.isOk)
                                    callback.onSuccess(aResult);
                                else
                                    callback.onError(aResult);
                        }
                    }
                } catch (Exception e) {
                    logErrorRequest(e);
                }
            }
        });
        // Returned before the posted notifications and callbacks have run.
        return aResult;
    }

    /**
     * осуществиться запрос в фоновом потоке, результат придет в callback
     */
    public Integer SendWithCallback(final ResponseCallback<D> callback, Object... args) {
        // A null varargs array is treated as no arguments.
        if (args == null)
            args = EmptyArgs;
        final Object[] fullArgs = getFullArgs(args);
        // Same cache shortcut as SendInline: the callback gets the cached data at once on the
        // calling thread, and the token is computed from the remaining args.
        if (fullArgs.length > 0) {
            Object cache = get(0, fullArgs);
            if (dataClass.isInstance(cache)) {
                Object[] newArgs = new Object[fullArgs.length - 1];
                System.arraycopy(fullArgs, 1, newArgs, 0, fullArgs.length - 1);
                return SendWithResult((D) cache, callback, newArgs).token;
            }
        }
        HistoryHelper.add(this, args);
        final Long start = System.currentTimeMillis();
        /// токен запроса - ключ очереди
        final Integer token = getToken(fullArgs);
        // The callback is queued before the in-flight check, so a duplicate call's callback joins
        // the running request and receives its result.
        if (callback != null) {
            synchronized (mapCallbacks) {
            ArrayList<ResponseCallback> callbacks = null;   /// загоняем callback тоесть колл бэки в свою очередь
            if (!mapCallbacks.containsKey(token)) {
                mapCallbacks.put(token, callbacks = new ArrayList<ResponseCallback>());
            } else
                callbacks = mapCallbacks.get(token);
            callbacks.add(callback);
            }
        }
        if (activeTokens.contains(token)) return token; //запрос уже выполняется, колбек получит его результат
        activeTokens.add(token);// добавили в очередь токен

        // run executes the request in the background; result receives the Response that run
        // returns and does all the notification.
        ThreadTransanction.TaskCallback<Response<D>> task = new ThreadTransanction.TaskCallback<Response<D>>() {

            @Override
            public void result(ThreadTransanction.ThreadStatus status, Response<D> response) {
                try {
                    // Order here: remove token, record last response, onSuccess, handlers, onSave,
                    // event; unlike SendInline, saving happens after onSuccess and handlers.
                    activeTokens.remove(token);
                    RequestErrorsKt.setLastResponse(Request.this, fullArgs, response);
                    if (response.isOk) {
                        onSuccess(response);
                        onResultForHandlers(response);
                        onSave(response);
                        EventsUtils.Event(EVENT_OK, response);
                    } else {
                        onError(response);
                        onResultForHandlers(response);
                        EventsUtils.Event(EVENT_ERROR, response);

                    }
                    if (hasRequestStory())
                        requestStory.add(response);

                    try {
                        ArrayList<ResponseCallback> callbacks;
                        synchronized (mapCallbacks) {
                            callbacks = (ArrayList<ResponseCallback>) mapCallbacks.remove(token);
                        }
                        if (callbacks != null) {
                            // Entries are never null, because both send methods queue only
                            // non-null callbacks.
                            for (ResponseCallback callback : callbacks) {
                                if (response.isOk)
                                    callback.onSuccess(response);
                                else
                                    callback.onError(response);
                            }
                        }
                    } catch (Exception e) {
                        logErrorRequest(e);
                    }
                } catch (Exception e) {
                    logErrorRequest(e);
                }
            }

            @Override
            public Response<D> run() {
                final Response<D> aResult = new Response<D>();
                aResult.token = token;
                aResult.args = fullArgs;
                try {
                    aResult.data = isTest(fullArgs) ? sendTestSync(fullArgs) : sendSync(fullArgs);
                } catch (Exception e) {
                    // If logging itself throws, the response returns with null data and isOk
                    // false.
                    try {
                        logErrorRequest(e);
                    } catch (Exception ex) {
                        logErrorRequest(ex);
                        return aResult;
                    }
                }

                try {
                    if (aResult.data != null)
                        validateData(aResult.data);
                    logRequestDelay(start, fullArgs);
                    aResult.isOk = aResult.data != null ? isSuccess(aResult) : false;
                } catch (Exception e) {
                    logErrorRequest(e);
                }

                return aResult;
            }
        };

        // Queued under a label built from the class; the token is returned before the request
        // runs.
        ThreadTransanction.execute_http("send " + String.valueOf(getClass()), task);
        return token;
    }

    /**
     * в случае если по каким-то причинам результат у Вас уже, то можно его добавить из вне это позволит избежать
     * дублирования
     */
    public Response<D> SendWithResult(D result, final ResponseCallback<D> callback, Object... args) {
        // Wraps a result the caller already has as a successful response. Only EVENT_OK and the
        // callback fire, synchronously; activeTokens, onSuccess, result handlers, onSave and
        // requestStory are not touched.
        final Response<D> aResult = new Response<D>();
        aResult.args = args;
        aResult.isOk = true;
        aResult.token = getToken(args);
        aResult.data = result;
        EventsUtils.Event(EVENT_OK, aResult);
        if (callback != null) {
            callback.onSuccess(aResult);
        }
        return aResult;
    }

    /**
     * добавляет обработчик результата запроса
     */
    public void addResultHandler(Function1<Response<D>, Unit> handler) {
        // Handlers run for every completed real send, in the order they were added.
        resultHandlers.add(handler);
    }

    /**
     * количество актуальных запросов
     */
    public final int getRequestsCount() {
        // Counts distinct in-flight tokens, not the callers waiting on them.
        return activeTokens.size();
    }

    /**
     * есть ли активные запросы
     */
    public final boolean hasRequest() {
        return activeTokens.size() > 0;
    }

    /**
     * Tokens are stored from the full args the send methods compute, so this matches only when the
     * args given here hash the same way.
     */
    public final boolean hasRequest(Object... args) {
        /// если не указаны параметры то проверим был ли вообще отослан запрос
        if (args.length == 0)
            return hasRequest();
        return activeTokens.contains(getToken(args));
    }

    /**
     * проверка успешный результат или не
     */
    protected boolean isSuccess(Response<D> d) {
        // Default accepts any non-null data; subclasses override to inspect the content.
        return true;
    }

    /**
     * вызывается при успешном ответе
     */
    protected void onSuccess(Response<D> d) {

    }

    /**
     * вызывается при ошибке запроса
     */
    protected void onError(Response<D> d) {

    }

    /**
     * возвращает актуальное имя текущего запроса
     */
    public String getName() {
        return name;
    }

    public final boolean hasErrorEvent(Integer id) {
        return EVENT_ERROR.equals(id);
    }

    public final boolean hasOKEvent(Integer id) {
        return EVENT_OK.equals(id);
    }

    /**
     * аналог sendSync но используемый для тестов
     */
    protected D sendTestSync(Object... args) {
        // Default returns null, so a request marked as test fails unless this is overridden.
        return null;
    }

    /**
     * Выполняет запрос синхронно и возвращает полученные данные.
     */
    protected abstract D sendSync(Object... args) throws IOException, InterruptedException;

    /**
     * данные тестовые?
     */
    protected boolean isTest(Object... args) {
        return false;
    }

    /**
     * Результат запроса: токен, данные, флаг успеха и аргументы запроса
     */
    public static class Response<D> {
        /// токен запроса
        public Integer token;
        /// загруженые данные
        public D data;
        /// успешно ли он выполнен
        public boolean isOk = false;
        /// аргументы запроса
        public Object[] args = null;

        @Override
        public String toString() {
            // Prints data through its own toString, so large payloads make long output.
            return "Responce{" +
                    "token=" + token +
                    ", isOk=" + isOk +
                    ", args=" + Arrays.toString(args) +
                    ", data=" + data +
                    '}';
        }


    }

    /// сохраняет результат в хранилище, объединяя его с данными кеша через onMerge
    protected void onSave(Response<D> data) {
        // Reads the current cache for these args; if there is none the new data is saved as is,
        // otherwise onMerge combines both. !isNeedSave(args) is passed as the first flag of save,
        // so such data is kept only in memory.
        if (getCacheType() == 0) return;
        D cache = getCacheData(data.args);
        D cacheSave = cache == null ? (D) data.data : (D) onMerge(cache, data);
        SettingHelper.Storage<D> settin = getCacheStorage(data.args);
        if (settin != null) {
            settin.save(cacheSave, !isNeedSave(data.args), true);
        }

    }

    /**
     * Default replaces the cached value with the new data; override to accumulate, e.g. append
     * pages.
     */
    protected D onMerge(D cache, Response<D> current) {
        return (D) current.data;
    }

    /**
     * Returning false keeps cached data in memory only.
     */
    protected boolean isNeedSave(Object... args) {
        return true;
    }

    /**
     * Number of leading arguments that pick the storage in multi-storage mode; 0 makes
     * getDomainToken use all arguments.
     */
    protected int getDomainArgsCount() {
        return 0;
    }

    protected int getCacheType() {
        return STORAGE_TYPE_NOTHING;
    }

    protected boolean hasRequestStory() {
        return false;
    }

    /**
     * Called once for each newly created storage, with the arguments of the call that created it.
     */
    protected void setupStorage(SettingHelper.Storage<D> storage, Object... args) {

    }

    /**
     * Storage for no arguments, read from Kotlin as the cacheStorage property.
     */
    public final SettingHelper.Storage<D> getCacheStorage() {
        return getCacheStorage(EmptyArgs);
    }

    public final SettingHelper.Storage<D> getCacheStorage(Object... args) {
        // The per-token path needs both conditions; with STORAGE_TYPE_MULTIPLE_BY_ARGS and zero
        // domain args this method returns null.
        if (getDomainArgsCount() > 0 && getCacheType() == STORAGE_TYPE_MULTIPLE_BY_ARGS) {
            if (multiStorage == null)
                multiStorage = new SettingStorageCache<>(name, !isNeedSave());
            Integer domainToken = getDomainToken(args);
            // True when no storage existed yet for this token, so the no-storing flag and
            // setupStorage apply once per new storage.
            boolean semidoman = !multiStorage.hasCachedStorage(domainToken);
            SettingHelper.Storage<D> result = multiStorage.getStorage(domainToken);
            if (semidoman) {
                result.setNoStoring(!isNeedSave(args));
                setupStorage(result, args);
            }
            return result;
        }
        // Created on first use with an id from name; setupStorage sees only the args of that first
        // call.
        if (getCacheType() == STORAGE_TYPE_SINGLE) {
            if (singleStorage == null) {
                singleStorage = SettingHelper.Storage.Create(EventsUtils.Id(name));
                singleStorage.setNoStoring(!isNeedSave());
                setupStorage(singleStorage, args);
            }
            return singleStorage;
        }
        return null;
    }

    public SettingStorageCache<Integer, D> getMultiStorage() {
        // Created here with only the name, while getCacheStorage also passes a no-storing flag;
        // whichever runs first makes the instance both use.
        if ((getDomainArgsCount() > 0 || getCacheType() == STORAGE_TYPE_MULTIPLE_BY_ARGS) && multiStorage == null)
            multiStorage = new SettingStorageCache<>(name);
        return multiStorage;
    }

    /*
    * есть ли данные в кеше
    * */
    public boolean hasCache(Object... args) {
        return getCacheData(args) != null;
    }

    /**
     * Cached data for no arguments, read from Kotlin as the cacheData property.
     */
    public D getCacheData() {
        return getCacheData(EmptyArgs);
    }

    /*
    возвращает данные из кеша
    */
    public D getCacheData(Object... args) {
        // A D in the first full argument wins; otherwise the storage is read. validateData runs
        // only when the value is not yet in memory, i.e. on its first load.
        Object data;
        Object[] newArgs = getFullArgs(args);
        if (newArgs.length > 0)
            if (dataClass.isInstance(data = get(0, newArgs)))
                return (D) data;
        SettingHelper.Storage<D> storage = getCacheStorage(newArgs);
        if (storage == null) return null;
        if (!storage.hasInMemory()) {
            data = readFromStorage(storage, args);
            if (data != null)
                validateData((D) data);
        }
        data = readFromStorage(storage, args);
        return (D) data;
    }

    protected void validateData(D data) {
    }


    public final Response<D> getResultFromParam(Object resultStr) {
        if (resultStr != null) if (resultStr instanceof Response) return (Response<D>) resultStr;
        return null;
    }

    public final D getDataFromResponceParam(Object resultStr) {
        if (resultStr != null) if (resultStr instanceof Response) return (D) ((Response) resultStr).data;
        return null;
    }

    /**
     * Hook for adding default arguments; the send paths, getCacheData and tokens all use its
     * result.
     */
    protected Object[] getFullArgs(Object[] argsOld) {
        return argsOld;
    }

    public boolean hasMemoryCacheData(Object... args) {
        // Returns false without creating the multi storage, so a check alone does not allocate
        // one.
        if (getDomainArgsCount()>0&&getCacheType()==STORAGE_TYPE_MULTIPLE_BY_ARGS&&multiStorage==null)
            return false;
        SettingHelper.Storage<D> storage = getCacheStorage(args);
        if (storage == null || !storage.hasInMemory()) {
            return false;
        } else {
            return true;
        }
    }

    public D getMemoryCacheData(Object... args) {
        SettingHelper.Storage<D> storage = getCacheStorage(args);
        if (storage != null && storage.hasInMemory()) {
            D data = readFromStorage(storage, args);
            return data;
        }
        return null;
    }

    /*
     * если есть кеш, возвращает аргументы с данными кеша на первом месте
     */
    /**
     * For no arguments; read from Kotlin as the cacheOrRequestParams property.
     */
    public Object[] getCacheOrRequestParams() {
        return getCacheOrRequestParams(EmptyArgs);
    }

    /**
     * Prepends cached data so a send with these args takes the cache shortcut: args [7] with cache
     * C become [C, 7], and Send then answers C for args [7].
     */
    public Object[] getCacheOrRequestParams(Object... args) {
        if (hasCache(args) == false)
            return args;
        Object[] nesArgs = new Object[args.length + 1];
        nesArgs[0] = getCacheData(args);
        System.arraycopy(args, 0, nesArgs, 1, args.length);
        return nesArgs;
    }

    public Object[] getMemoryCacheOrRequestParams(Object... args) {
        if (hasMemoryCacheData(args) == false)
            return args;
        Object[] nesArgs = new Object[args.length + 1];
        nesArgs[0] = getCacheData(args);
        System.arraycopy(args, 0, nesArgs, 1, args.length);
        return nesArgs;
    }

    /**
     * A non-String argument at that index makes this throw ClassCastException; an index past the
     * end gives null.
     */
    public final String getStr(int par, Object... args) {
        return get(par, args);
    }

    public final Integer getInt(int par, Object... args) {
        return (Integer) get(par, args);
    }

    /**
     * Returns null when the index is beyond the arguments.
     */
    public final <T> T get(int par, Object... args) {
        if (args.length > par) {
            try {
                T o = (T) args[par];
                return o;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Base-31 polynomial over ArgumentHasher values, skipping nulls and D instances so prepended
     * cache data does not change the token. For hashes 2 and 5: (0·31+2)·31+5 = 67. Int arithmetic
     * wraps on overflow; an argument whose hasher throws still shifts the result but adds nothing.
     */
    public Integer getToken(Object... args) {
        int result = 0;
        int len = args.length;
        int token;
        for (int i = 0; i < len; i++) {
            try {
                Object arg;
                if ((arg = args[i]) == null || dataClass.isInstance(arg)) continue;
                result *= 31;
                token = ArgumentHasher.Get(arg);
                result += token;

            } catch (Exception e) {
                Log.e("token error", name + " " + args.toString());
            }
        }
        return result;
    }

    /**
     * токен хранилища по первым getDomainArgsCount() аргументам
     */
    public Integer getDomainToken(Object... args) {
        // Same hash over only the first count arguments: with count 1, args (page, filter) share
        // one storage per page. In multi mode a count of 0 means all arguments, and the count is
        // capped at the number given.
        int count = getDomainArgsCount();
        if (count == 0 && getCacheType() == STORAGE_TYPE_MULTIPLE_BY_ARGS)
            count = args.length;
        if (count > args.length)
            count = args.length;
        int result = 0;
        int token;
        for (int i = 0; i < count; i++) {
            try {
                Object arg;
                if ((arg = args[i]) == null || dataClass.isInstance(arg)) continue;
                result *= 31;
                token = ArgumentHasher.Get(arg);
                result += token;

            } catch (Exception e) {
                Log.e("token domain error", name + " " + args.toString());
            }
        }
        return result;
    }

    public void fetchCacheInDays(int days) {
        // One day is 86,400,000 ms; the long literal makes the multiplication by it happen in long
        // arithmetic.
        long delay = days * 24 * 3600000L;
        fetchCache(delay);
    }

    /**
     * Type 1 loads the single cache through getCacheData, which validates on first load; type 2
     * validates every entry that fetchData returns.
     */
    public void fetchCache() {
        if (!isPrefetchable()) return;
        if (getCacheType() == 1) {
            getCacheData();
        } else if (getCacheType() == 2) {
            SettingStorageCache<Integer, D> cache = getMultiStorage();
            for (D d : cache.fetchData()
            ) {
                validateData(d);
            }
        }
    }


    /**
     * Passes freshTime to SettingHelper.Storage.checkOld for type 1 or to the multi storage's
     * fetchData for type 2.
     */
    public void fetchCache(long freshTime) {
        if (!isPrefetchable()) return;

        if (getCacheType() == 1) {
            SettingHelper.Storage<D> storage = getCacheStorage();
            SettingHelper.Storage.checkOld(storage, freshTime);
        } else if (getCacheType() == 2) {
            SettingStorageCache<Integer, D> storage = getMultiStorage();
            storage.fetchData(freshTime);
        }
    }

    /*
    * можно ли предзагрузить сохраненные данные
    * */
    public boolean isPrefetchable() {
        // Never for no cache; a single storage only when it is saved to disk; per-token storages
        // always.
        if (getCacheType() == STORAGE_TYPE_NOTHING) return false;
        if (getCacheType() == STORAGE_TYPE_SINGLE)
            try {
                if (!isNeedSave()) return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        return true;
    }

    /**
     * Both branches create the storage if it does not exist yet before clearing it.
     */
    public void clearAllStorageCache() {
        if (getCacheType() == STORAGE_TYPE_MULTIPLE_BY_ARGS) {
            SettingStorageCache<Integer, D> cache = getMultiStorage();
            if (cache != null)
                cache.Clear();
        } else if (getCacheType() == STORAGE_TYPE_SINGLE) {
            getCacheStorage().clear();
        }
    }

    public void clearMemoryCache() {
        if (getCacheType() == STORAGE_TYPE_MULTIPLE_BY_ARGS) {
            SettingStorageCache<Integer, D> cache = getMultiStorage();
            if (cache != null)
                cache.ClearMemoryCache();
        } else if (getCacheType() == STORAGE_TYPE_SINGLE) {
            getCacheStorage().clearMemoryCache();
        }
    }

    /**
     * удаляет данные по страничке
     */
    public void clearCacheData(Object... args) {
        // Clears only the storage these args select; does nothing when no cache type is set.
        SettingHelper.Storage<D> storage = getCacheStorage(args);
        if (storage != null)
            storage.clear();
    }

    /**
     * Must run before any send or event check; it sets dataClass, the registry entry and both
     * event ids derived from name.
     */
    protected void setClassAndName(Class<D> dataClass, String name) {
        this.dataClass = dataClass;
        this.name = name;
        if (isStaticRequest())
            requests.put(name, this);
        EVENT_OK = EventsUtils.Id(name + ".EVENT_SEND_OK");
        EVENT_ERROR = EventsUtils.Id(name + ".EVENT_SEND_ERROR");

    }

    protected boolean isStaticRequest() {
        return true;
    }

    /**
     * сохраняет все данные по записи
     */
    public final void saveStorage(Object... args) {
        // getCacheStorage returns null when no storage applies, so this needs a cache type that
        // selects one for these args.
        SettingHelper.Storage<D> storage = getCacheStorage(args);
        storage.save();
    }

    /**
     * отправляет в лог неуспешный ответ с его кодом и содержимым
     */
    private void logErrorRequest(String event, D data) {
        // Logs the code and an object dump of the rejected data, with the same class, API and
        // history context as the exception overload.
        String code;
        String history;
        String errorApi;
        try {
            code = ((ResponceData) data).code_raw + " ";
        } catch (Exception ex) {
            code = "";
        }
        try {
            history = "\n" + HistoryHelper.INSTANCE.toHistoryString();
        } catch (Exception ex) {
            history = "";
        }
        try {
            errorApi = LastCurlFinder.invoke();
        } catch (Exception ex) {
            errorApi = null;
        }
        if (errorApi == null) errorApi = "";
        String dump = ObjectDumper.getString(data);
        String info = this.getClass().getSimpleName() + "\n" + errorApi + history;
        Logger.send(event, code + dump, info);
    }

    /**
     * For each delivery exactly one method is called: onSuccess when isOk is true, otherwise
     * onError.
     */
    public interface ResponseCallback<D extends Serializable> {
        void onSuccess(Response<D> result);

        void onError(Response<D> result);
    }
}
