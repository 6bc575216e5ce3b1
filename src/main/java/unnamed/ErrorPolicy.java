package unnamed;

/** How an error is handled. */
public enum ErrorPolicy
{
	OnErrorDiscard,
	OnErrorRecover
}
