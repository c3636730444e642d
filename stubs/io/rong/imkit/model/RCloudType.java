/* Stand-in for the RongCloud IM kit's list item base type (io.rong.imkit.model.RCloudType, SDK 1.x). */
package io.rong.imkit.model;

public abstract class RCloudType {
}
