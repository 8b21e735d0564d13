/*
 * Wraps one delegate object whose meaning is fixed by the integer type chosen at construction, and
 * implements many unrelated callback, factory and writer interfaces on top of it. Each interface
 * method casts delegate to the class it expects, so calling a method that does not match the
 * constructor used fails with a ClassCastException. The write methods forward to a CodedOutput
 * that points back at this holder. The Context constructor and obtain build a shared sign-in
 * storage holder. handleResult switches on type to choose which screen's dialog result it handles.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.view.FileDeleteActivity;
import com.ralsavo.sd3prj.security.view.FirstActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.internal.firebase_auth_api.zzg;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;

public class MultiTypeHolder implements ResultHandler, ChildBoundsCallback, ObjectFactory, PageListener, ActivityResultListener, MenuCallback, ValueProvider, TypeSource, CancelListener, TaskAdapter, RemoteInvocation {

    /**
     * Single shared holder created lazily by obtain; it stays null until the first call.
     */
    public static MultiTypeHolder instance;
    /**
     * Selects the branch taken by handleResult and records which constructor built the holder,
     * e.g. 4 for a CodedOutput, 8 for an EditText and 21 for an AppInstance.
     */
    public final int type;
    /**
     * Object the interface methods act on; its class depends on the constructor, and the
     * no-argument constructor leaves it null.
     */
    public Object delegate;

    public MultiTypeHolder(Object obj, int type) {
        this.type = type;
        delegate = obj;
    }

    /**
     * Sets up a token refresher whose handler runs on its own HandlerThread and registers this
     * holder as a listener with BackgroundMonitor. ensureNotDeleted is called before each read
     * from the app instance, and BackgroundMonitor.initialize is called before the listener is
     * added to INSTANCE.
     */
    public MultiTypeHolder(final AppInstance firebaseApp) {
        this.type = 21;
        firebaseApp.ensureNotDeleted();
        Context applicationContext = firebaseApp.applicationContext;
        TokenRefreshScheduler firebaseInstallationsApi = new TokenRefreshScheduler();
        TokenRefreshScheduler.LOGGER.log("Initializing TokenRefresher");
        // The thread must be started before getLooper can hand back its looper for the refresher's
        // handler.
        HandlerThread handlerThread = new HandlerThread("TokenRefresher", 10);
        handlerThread.start();
        Looper threadHandler = handlerThread.getLooper();
        firebaseInstallationsApi.handler = new zzg(threadHandler);
        firebaseApp.ensureNotDeleted();
        String key = firebaseApp.name;
        firebaseInstallationsApi.refreshTask = new RefreshTask(firebaseInstallationsApi, key);
        delegate = firebaseInstallationsApi;
        Application application = (Application) applicationContext.getApplicationContext();
        BackgroundMonitor.initialize(application);
        BackgroundMonitor.INSTANCE.addListener(new StateListener(this, 1));
    }

    /**
     * Type 12 stores the app's manifest meta-data bundle; every other type loads the shared
     * sign-in storage and reads the options saved for the default account. Any throwable, checked
     * ones included, escapes through rethrow.
     */
    public MultiTypeHolder(Context context, int i) {
        this.type = i;
        try {
            switch (i) {
                case 12: {
                    context.getClass();
                    Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
                    // Missing meta-data becomes Bundle.EMPTY, so getSessionsEnabled never sees a
                    // null bundle.
                    this.delegate = metaData == null ? Bundle.EMPTY : metaData;
                    return;
                }
                default: {
                    SignInStorage storage = SignInStorage.getInstance(context);
                    this.delegate = storage;
                    storage.loadDefaultAccount();
                    String accountName = storage.getValue("defaultGoogleSignInAccount");
                    // With no stored default account the options lookup is skipped; otherwise the
                    // key is built from "googleSignInOptions" and the account name.
                    if (!TextUtils.isEmpty(accountName)) {
                        String serializedValue = storage.getValue(SignInStorage.buildKey("googleSignInOptions", accountName));
                        if (serializedValue != null) {
                            try {
                                GoogleSignInOptions.c(serializedValue);
                            } catch (JSONException e) { }
                        }
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            // checked exceptions are passed on unchanged
            throw rethrow(thrown);
        }
    }

    /**
     * Links holder and output both ways: writeGroup and writeMessage pass output.wrapper to the
     * schema, so nested messages are written back through this holder.
     */
    public MultiTypeHolder(CodedOutput output) {
        this.type = 4;
        Charset utf8 = EncodingConstants.UTF_8;
        this.delegate = output;
        output.wrapper = this;
    }

    public MultiTypeHolder() {
        this.type = 7;
    }

    public MultiTypeHolder(EditText editText) {
        this.type = 8;
        this.delegate = new TextInputHelper(editText, 23);
    }

    /**
     * Lazy singleton guarded by the class lock; only the first caller's context is used, and later
     * contexts are ignored.
     */
    public static synchronized MultiTypeHolder obtain(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new MultiTypeHolder(context, 0);
        return instance;
    }

    /**
     * Passing the application context keeps the singleton from holding on to a shorter-lived
     * context such as an activity.
     */
    public static synchronized MultiTypeHolder getInstance(Context context) {
        return obtain(context.getApplicationContext());
    }

    @Override
    public void onChanged(int i) { }

    @Override
    public void accept(Object obj, Object obj2) {
        RequestData request = (RequestData) delegate;
        zaa service = (ApiServiceProxy) ((ApiServiceClient) obj).getService();
        Parcel parcel = service.zaa();
        zac.zac(parcel, request);
        service.zad(1, parcel);
        ((TaskCompletionSource) obj2).setResult(null);
    }

    /**
     * Returns null rather than false when the key is absent, so callers can tell an unset flag
     * from a disabled one.
     */
    public Boolean getSessionsEnabled() {
        Bundle savedStateHandle = (Bundle) delegate;
        if (savedStateHandle.containsKey("firebase_sessions_enabled")) {
            return Boolean.valueOf(savedStateHandle.getBoolean("firebase_sessions_enabled"));
        }
        return null;
    }

    /**
     * Wires the transport runtime graph from the Context held in delegate. The store provider is
     * built from the schema provider, a type 16 holder whose get() builds the events database
     * helper. That one store provider is shared by the scheduler, scheduler factory, uploader
     * factory and initializer, and the final runtime provider combines those last three.
     */
    public RuntimeComponent buildComponent() {
        Context context = (Context) delegate;
        // A null context fails fast with IllegalStateException before any provider is created.
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        RuntimeComponent component = new RuntimeComponent();
        component.defaultProvider = Memoizer.wrap(Helpers.DEFAULT_PROVIDER);
        InstanceFactory contextFactory = new InstanceFactory(context);
        component.contextFactory = contextFactory;
        SwitchingAdapter registryDependency = new SwitchingAdapter(contextFactory, 8);
        ValueProvider registryProvider = Memoizer.wrap(new PairAdapter(3, contextFactory, registryDependency));
        component.registryProvider = registryProvider;
        InstanceFactory factory = component.contextFactory;
        MultiTypeHolder schemaProvider = new MultiTypeHolder(factory, 16);
        component.schemaProvider = schemaProvider;
        ValueProvider helperProvider = Memoizer.wrap(new SwitchingAdapter(factory, 10));
        ValueProvider storeProvider = Memoizer.wrap(new PairAdapter(14, schemaProvider, helperProvider));
        component.storeProvider = storeProvider;
        SchedulingConfig config = new SchedulingConfig();
        TripleAdapter scheduler = new TripleAdapter(factory, storeProvider, config, 18);
        ValueProvider defaultProvider = component.defaultProvider;
        ValueProvider backendRegistry = component.registryProvider;
        SchedulerFactory schedulerFactory = new SchedulerFactory(defaultProvider, backendRegistry, scheduler, storeProvider, storeProvider);
        UploaderFactory uploaderFactory = new UploaderFactory(factory, backendRegistry, storeProvider, scheduler, defaultProvider, storeProvider, storeProvider);
        QuadAdapter initializer = new QuadAdapter(defaultProvider, storeProvider, scheduler, storeProvider, 17);
        component.runtimeProvider = Memoizer.wrap(new TripleAdapter(schedulerFactory, uploaderFactory, initializer, 21));
        return component;
    }

    public void writeInt32(final int number, final int value) throws IOException {
        ((CodedOutput) this.delegate).writeFixed32(number, value);
    }

    public void writeInt64(final int number, final long value) throws IOException {
        ((CodedOutput) this.delegate).writeFixed64(number, value);
    }

    /**
     * For example -1 maps to 1 and 1 maps to 2: the arithmetic shift turns the sign bit into an
     * all-ones or all-zero mask that is XORed with the doubled value.
     */
    public void writeSInt32(int number, int value) throws IOException {
        // ZigZag encoding keeps small negative values short
        ((CodedOutput) this.delegate).writeUInt32(number, value >> 31 ^ value << 1);
    }

    /**
     * Same mapping on 64 bits, e.g. -2 becomes 3 and 2 becomes 4.
     */
    public void writeSInt64(int number, long value) throws IOException {
        // ZigZag encoding keeps small negative values short
        ((CodedOutput) this.delegate).writeUInt64(number, value >> 63 ^ value << 1);
    }

    public void writeInt32Field(final int number, final int value) throws IOException {
        ((CodedOutput) this.delegate).writeUInt32(number, value);
    }

    public void writeInt64Field(final int number, final long value) throws IOException {
        ((CodedOutput) this.delegate).writeUInt64(number, value);
    }

    @Override
    public Type getType() {
        return (Type) this.delegate;
    }

    /**
     * Clears every stored preference while holding both this holder's monitor and the storage
     * lock; apply() writes asynchronously, so the file may briefly keep old values after return.
     */
    public synchronized void clearPreferences() {
        SignInStorage storage = (SignInStorage) this.delegate;
        storage.lock.lock();
        try {
            storage.preferences.edit().clear().apply();
        } finally {
            storage.lock.unlock();
        }
    }

    /**
     * Each call reads the current context from the delegate provider and builds a new
     * EventDatabaseHelper for the fixed events database name and schema version; the delegate must
     * be a ValueProvider yielding a Context, as in the type 16 holder built by buildComponent.
     */
    @Override
    public Object get() {
        Context context = (Context) ((ValueProvider) this.delegate).get();
        Integer num = EventDatabaseHelper.SCHEMA_VERSION;
        return new EventDatabaseHelper(num, context, "com.google.android.datatransport.events");
    }

    public void writeBool(final int number, final boolean value) throws IOException {
        ((CodedOutput) this.delegate).writeBool(number, value);
    }

    public void writeBytes(final int number, final ByteData value) throws IOException {
        ((CodedOutput) this.delegate).writeBytes(number, value);
    }

    /**
     * The double is sent as its raw bit pattern, so NaN payloads and negative zero are kept
     * exactly.
     */
    public void writeDouble(final int number, final double value) throws IOException {
        ((CodedOutput) this.delegate).writeFixed64(number, Double.doubleToRawLongBits(value));
    }

    public void writeFixed32(final int number, final int value) throws IOException {
        ((CodedOutput) this.delegate).writeInt32(number, value);
    }

    public void writeFloatBits(final int totalCount, final int totalLength) throws IOException {
        ((CodedOutput) this.delegate).writeFixed32(totalCount, totalLength);
    }

    public void writeFixed64(final int number, final long value) throws IOException {
        ((CodedOutput) this.delegate).writeFixed64(number, value);
    }

    /**
     * Raw bits as in writeDouble, so the float's exact bit pattern is kept.
     */
    public void writeFloat(final int number, final float value) throws IOException {
        ((CodedOutput) this.delegate).writeFixed32(number, Float.floatToRawIntBits(value));
    }

    /**
     * Group encoding: a start tag with wire type 3, the fields written through output.wrapper,
     * then an end tag with wire type 4 and the same field number; no length prefix is written
     * because the end tag closes the group.
     */
    public void writeGroup(final int number, final Object value, final MessageSchema schema) throws IOException {
        CodedOutput output = (CodedOutput) this.delegate;
        BaseMessage message = (BaseMessage) value;
        output.writeTag(number, 3);
        schema.writeTo(message, output.wrapper);
        output.writeTag(number, 4);
    }

    public void writeFixed32Field(final int number, final int value) throws IOException {
        ((CodedOutput) this.delegate).writeInt32(number, value);
    }

    public void writeFixed64Field(final int number, final long value) throws IOException {
        ((CodedOutput) this.delegate).writeUInt64(number, value);
    }

    /**
     * Length-delimited encoding with wire type 2: the size, computed with the same schema, must be
     * written before the fields so a reader knows where the nested message ends.
     */
    public void writeMessage(final int number, final Object value, final MessageSchema schema) throws IOException {
        CodedOutput output = (CodedOutput) this.delegate;
        BaseMessage message = (BaseMessage) value;
        output.writeTag(number, 2);
        output.writeUInt32NoTag(message.getSerializedSize(schema));
        schema.writeTo(message, output.wrapper);
    }

    /**
     * Ties a PendingTask to a new DeferredResult in both directions: a CompletionForwarder runs
     * when the deferred completes, and a listener added to the task reaches the deferred. The
     * deferred is returned without waiting for the task.
     */
    @Override
    public Object toTask(PendingTask loginTask) {
        DeferredResult taskCompletionSource = Helpers.newDeferred();
        taskCompletionSource.invokeOnCompletion(new CompletionForwarder(taskCompletionSource, loginTask, 0));
        loginTask.addListener(new SwitchingAdapter(taskCompletionSource, 7));
        return taskCompletionSource;
    }

    /**
     * Allocates an instance of the Class held in delegate through InstanceAllocator; any exception
     * is wrapped in a RuntimeException that names the type and suggests an InstanceCreator,
     * TypeAdapter or no-args constructor.
     */
    @Override
    public Object newInstance() {
        Class<?> rawType = (Class)delegate;
        try {
            return InstanceAllocator.INSTANCE.allocate(rawType);
        } catch (Exception uce) {
            throw new RuntimeException(
                    "Unable to create instance of "
                            + rawType
                            + ". Registering an InstanceCreator"
                            + " or a TypeAdapter for this type, or adding a no-args"
                            + " constructor may fix this problem.",
                    uce);
        }
    }

    @Override
    public void onPageScrolled(int i, float f) { }

    @Override
    public void onPageSelected(int i) { }

    @Override
    public void onCancel() {
        ((CancellableTask) delegate).cancel();
    }

    /**
     * Pairs results with launches in order: the oldest pending LaunchRecord is taken, and its
     * fragment id and request code route the result. With no record only a warning is logged; if
     * the fragment is gone the record is still consumed and the result dropped.
     */
    @Override
    public void onActivityResult(Object obj) {
        ActivityResultData result = (ActivityResultData) obj;
        FragmentRegistry registry = (FragmentRegistry) delegate;
        LaunchRecord record = (LaunchRecord) registry.pendingLaunches.pollFirst();
        if (record == null) {
            Log.w("FragmentManager", "No Activities were started for result for " + this);
            return;
        }
        String str = record.who;
        int i = record.requestCode;
        BaseFragment fragment = registry.fragmentStore.findByWho(str);
        if (fragment == null) {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment " + str);
        } else {
            fragment.onActivityResult(i, result.resultCode, result.data);
        }
    }

    @Override
    public int getEndWithMargin(View viewHolder) {
        return viewHolder.getRight() + ((ItemLayoutParams) viewHolder.getLayoutParams()).decorInsets.right + ((ItemLayoutParams) viewHolder.getLayoutParams()).rightMargin;
    }

    @Override
    public int getStartWithMargin(View viewHolder) {
        return viewHolder.getLeft() - ((ItemLayoutParams) viewHolder.getLayoutParams()).decorInsets.left - ((ItemLayoutParams) viewHolder.getLayoutParams()).leftMargin;
    }

    @Override
    public int getChildCount() {
        int childCount = ((ListLayoutManager) delegate).getStartPadding();
        return childCount;
    }

    @Override
    public View getChildAt(final int index) {
        return ((ListLayoutManager) delegate).childAt(index);
    }

    @Override
    public int getRemainingCount() {
        // Delegate width less its end padding.
        return ((ListLayoutManager) delegate).width - ((ListLayoutManager) delegate).getEndPadding();
    }

    @Override
    public boolean onMenuItemSelected(MenuModel menu, MenuItem menuItem) {
        return false;
    }

    @Override
    public Object getValue() {
        return ((ValueHolder) this.delegate).value;
    }

    @Override
    public void dismissPopups(MenuModel popupBuilder) {
        Toolbar toolbar = (Toolbar) delegate;
        OverflowPresenter presenter = toolbar.a.u;
        if (!(presenter != null && presenter.isOverflowShowing())) {
            Iterator it = toolbar.H.d.iterator();
            while (it.hasNext()) {
                ((MenuProviderEntry) it.next()).host.prepareMenu();
            }
        }
        MenuModeCallback callback = toolbar.P;
        if (callback != null) {
            callback.onMenuModeChange(popupBuilder);
        }
    }

    @Override
    public void handleResult(Object... options) {
        int intValue = type;
        boolean deleted = false;
        switch (intValue) {
            case 3: {
                StorageAccessFragment fragment = (StorageAccessFragment) delegate;
                Uri fromParts = Uri.fromParts("package", fragment.requireContext().getPackageName(), null);
                ActivityLauncher launcher = fragment.launcherForExternalStorage;
                // If launcher is null, throwUninitialized is called and throw null keeps the
                // branch from ever continuing.
                if (launcher == null) {
                    KotlinChecks.throwUninitialized("launcherForExternalStorage");
                    throw null;
                } else {
                    launcher.launch(new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", fromParts));
                    return;
                }
            }
            case 9: {
                boolean confirmed = KotlinChecks.areEqual(options[0], -1);
                FileDeleteActivity fileDeleteActivity = (FileDeleteActivity) delegate;
                if (confirmed) {
                    String str = fileDeleteActivity.targetType;
                    str.getClass();
                    int message;
                    // The target kind picks the toast text; an enum constant other than the three
                    // listed throws UnexpectedBranchException.
                    switch (TargetKind.valueOf(str)) {
                        case PACKAGE_INFO:
                            message = R.string.antivirus_scan_result_delete_fail;
                            break;
                        case FILE: {
                            File file = new File(Objects.requireNonNull(fileDeleteActivity.filePath));
                            // Checks run in order and short-circuit: delete() is reached only for
                            // an existing writable file, and its false result also counts as
                            // failure.
                            if (file.exists() && file.canWrite() && file.delete()) {
                                message = R.string.antivirus_scan_result_delete_success;
                                break;
                            }
                            message = R.string.antivirus_scan_result_delete_fail;
                            break;
                        }
                        case DOCUMENT_FILE: {
                            String uriString = fileDeleteActivity.filePath;
                            uriString.getClass();
                            SingleDocument document = SingleDocument.fromUri(fileDeleteActivity, Uri.parse(uriString));
                            Uri documentUri = document.uri;
                            Context documentContext = document.context;
                            // Deletion is attempted only for an existing document whose write
                            // permission is granted to this caller; an empty MIME type, disallowed
                            // flags or an exception from deleteDocument all fall through to the
                            // failure message.
                            if (document.exists() && documentContext.checkCallingOrSelfUriPermission(documentUri, 2) == 0) {
                                String mimeType = Helpers.queryString(documentContext, documentUri, "mime_type");
                                int flags = (int) Helpers.queryLong(documentContext, documentUri, "flags", 0L);
                                // deletable, a directory that accepts entries, or a writable document
                                if (!TextUtils.isEmpty(mimeType) && ((flags & 4) != 0
                                        || "vnd.android.document/directory".equals(mimeType) && (flags & 8) != 0
                                        || !TextUtils.isEmpty(mimeType) && (flags & 2) != 0)) {
                                    try {
                                        deleted = DocumentsContract.deleteDocument(documentContext.getContentResolver(), documentUri);
                                    } catch (Exception e) { }
                                    if (deleted) {
                                        message = R.string.antivirus_scan_result_delete_success;
                                        break;
                                    }
                                }
                            }
                            message = R.string.antivirus_scan_result_delete_fail;
                            break;
                        }
                        default:
                            throw new UnexpectedBranchException(0);
                    }
                    // The toast shows on every confirmed path and the activity stays open; only a
                    // non-confirm finishes it.
                    Toast.makeText(fileDeleteActivity, message, Toast.LENGTH_LONG).show();
                } else {
                    fileDeleteActivity.finish();
                }
                return;
            }
            default: {
                boolean confirmed = KotlinChecks.areEqual(options[0], -1);
                FirstActivity firstActivity = (FirstActivity) delegate;
                if (confirmed) {
                    int code = FirstActivity.CODE;
                    firstActivity.onConfirmed();
                } else {
                    firstActivity.finish();
                }
                return;
            }
        }
    }

    /**
     * Throws x itself with no wrapping: the cast to T is unchecked and erased, so a checked
     * Throwable leaves without being declared. The RuntimeException return type only lets callers
     * write throw rethrow(x) so control flow visibly ends there.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable x) throws T {
        throw (T) x;
    }
}
