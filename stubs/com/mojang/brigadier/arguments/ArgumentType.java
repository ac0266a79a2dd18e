// Stand-in for Brigadier com.mojang.brigadier.arguments.ArgumentType (host): reads one typed argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
