/*
 * immutableList gives Kotlin's shared empty list for size 0, a singleton list for size 1, and
 * otherwise hands back the same list cast, not copied. toMap puts each pair into the given map and
 * returns it.
 */
package unnamed;

import kotlin.collections.EmptyList;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

	@SuppressWarnings("unchecked")
	public static final <T> List<T> immutableList(List<? extends T> list) {
		switch (list.size()) {
			case 0: return EmptyList.INSTANCE;
			case 1: return Collections.singletonList(list.get(0));
			default: return (List<T>) list;
		}
	}

	@SuppressWarnings( { "rawtypes", "unchecked" } )
	public static final <K,V,M extends Map<? super K,? super V> >
	M toMap(Iterable<? extends Pair2<? extends K,? extends V> > iterable, M result) {
		for (Pair2<? extends K,? extends V> pair : iterable){
			result.put(pair.first,pair.second);
		}
		return result;
	}
}
