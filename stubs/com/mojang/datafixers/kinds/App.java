// Stand-in for DataFixerUpper com.mojang.datafixers.kinds.App (host): the type marker that ties a codec field to its record type.
package com.mojang.datafixers.kinds;

public interface App<F, A> {
}
