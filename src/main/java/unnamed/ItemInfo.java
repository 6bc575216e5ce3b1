/*
 * Plain holder for a display name, a description and a keyword list, with public mutable fields
 * and no checks.
 */
package unnamed;

import java.util.List;

public class ItemInfo {
    public String displayName;
    public String description;
    public List<String> keywords;
}
