// Stand-in for the Paper API's org.bukkit.configuration.file.FileConfiguration: values read by dotted path.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration {
    protected Map<?, ?> root = new LinkedHashMap<>();

    public Object get(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) return null;
            node = map.get(part);
        }
        return node;
    }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Every non-null element is turned into a string here, while the real method keeps only
        // strings and primitive wrappers.
        if (get(path) instanceof List<?> list) for (Object o : list) if (o != null) out.add(String.valueOf(o));
        return out;
    }
}
