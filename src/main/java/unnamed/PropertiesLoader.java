/*
 * StreamReader that hands each stream it receives to the load method of the store's properties
 * field; an IOException from loading reaches the caller.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class PropertiesLoader implements StreamReader {
   public final SettingsStore store;

   public PropertiesLoader(SettingsStore store) {
      this.store = store;
   }

   @Override
   public void read(InputStream s) throws IOException {
      store.properties.load(s);
   }
}
