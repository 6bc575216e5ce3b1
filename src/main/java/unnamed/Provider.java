package unnamed;

/**
 * 来源的能力持有者。
 */
public interface Provider {
    /**
     * 获取来源。
     */
    CallbackHandler getSource();
}
