/*
 * Declares parsing callbacks: parse reads a Reader and reports to a ParseHandler, with hooks for
 * CDATA starts and name-value pairs.
 */
package unnamed;

import java.io.Reader;

public interface XmlHandler {

    public void startCDATA();

    public void parse(Reader reader, ParseHandler listener);

    void onNameValue(String name, String value);
}
