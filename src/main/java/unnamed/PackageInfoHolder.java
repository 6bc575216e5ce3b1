/*
 * Mutable holder of one package's name, version, label, installer, summary, enabled state, flags
 * and sku info; flags start at 0.
 */
package unnamed;

public class PackageInfoHolder {
    public String packageName;
    public String version;
    public String label;
    public String installer;
    public String summary;
    public boolean enabled;
    public int flags = 0;
    public SkuInfo info;
}
