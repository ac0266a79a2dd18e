// Stand-in for Minecraft 1.20.1 net.minecraft.client.CloudStatus (host): the cloud option's values.
package net.minecraft.client;

public enum CloudStatus { OFF, FANCY }
