/*
 * Four screen directions, declared in clockwise order starting from up.
 */
package com.welmerex.gaea.client.html.view;

public enum Direction
{
    up,
    right,
    down,
    left;
}
