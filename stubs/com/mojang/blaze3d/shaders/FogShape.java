// Stand-in for Mojang blaze3d com.mojang.blaze3d.shaders.FogShape (host): the shape of the fog volume.
package com.mojang.blaze3d.shaders;

public enum FogShape { SPHERE, CYLINDER }
