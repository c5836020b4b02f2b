/*
 * Nine anchor positions, each pairing a horizontal and vertical placement.
 */
package com.selnerel.tool.videoplayer;

public enum PivotPoint
{
  LEFT_TOP,
  LEFT_CENTER,
  LEFT_BOTTOM,
  CENTER_TOP,
  CENTER,
  CENTER_BOTTOM,
  RIGHT_TOP,
  RIGHT_CENTER,
  RIGHT_BOTTOM;
}
