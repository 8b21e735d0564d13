/*
 * Looks up string properties and expands expressions inside text. getProperty checks the overrides
 * map first and falls back to the PropertyDefaults. resolve parses the input with Expander and
 * expands it into a new string; the first time it sees one of five directory, package or version
 * key names, it populates the defaults before expanding. push and pop maintain a stack, and
 * dispatchToListeners appends an event to every registered listener's events list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

public final class PropertyResolver extends AbstractPropertyResolver implements PropertyProvider {
    
    public final HashMap properties;
    public final HashMap overrides;
    public final ArrayList listeners;
    public final XmlParseContext parent;
    public final Stack stack;
    public final ObjectCache cache;
    /**
     * Static, so all instances share it: once any resolve call has populated defaults, later calls
     * on every instance skip that step.
     */
    public static boolean initialized;
    
    public PropertyResolver(PropertyDefaults properties, XmlParseContext parent) {
        ObjectCache cache = new ObjectCache(8, false);
        cache.map = new HashMap();
        this.listeners = new ArrayList();
        this.cache = cache;
        this.defaults = properties;
        this.parent = parent;
        this.stack = new Stack();
        this.properties = new HashMap(5);
        this.overrides = new HashMap(5);
    }
    
    @Override // unnamed.PropertyProvider
    public String getProperty(String key) {
        // An override wins even when a default exists; a missing key or a stored null falls
        // through to the defaults.
        String value = (String) this.overrides.get(key);
        if (value != null) {
            return value;
        }
        return this.defaults.getProperty(key);
    }
    
    public void dispatchToListeners(PropertyEvent event) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((PropertyListener) it.next()).events.add(event);
        }
    }
    
    public void pop() {
        this.stack.pop();
    }
    
    public void push(Object obj) {
        this.stack.push(obj);
    }
    
    public String resolve(String str) {
        // A null input comes back as null without touching the defaults or the parser.
        if (str == null) {
            return null;
        }
        // For example, the first input containing VERSION_NAME triggers population; inputs that
        // contain none of the five names never do, and initialized stays false.
        if (!initialized &&
            (str.contains("DATA_DIR") ||
            str.contains("EXT_DIR") ||
            str.contains("PACKAGE_NAME") ||
            str.contains("VERSION_CODE") ||
            str.contains("VERSION_NAME"))
        ) {
            new ObjectCache(2).populate(this.defaults);
            initialized = true;
        }
        PropertyDefaults defaults = this.defaults;
        try {
            ExpressionNode parse = Expander.parse(str);
            Expander expander = new Expander(parse, this, defaults, 5);
            StringBuilder builder = new StringBuilder();
            // Each expansion gets its own fresh Stack, separate from the stack that push and pop
            // maintain.
            expander.expand(parse, builder, new Stack());
            return builder.toString();
        } catch (ExpressionException e) {
            // Parse failures become an IllegalArgumentException whose message contains the input
            // in brackets, with the original error as its cause.
            throw new IllegalArgumentException(CloseUtils.concat("Failed to parse input [", str, "]"), e);
        }
    }
}
