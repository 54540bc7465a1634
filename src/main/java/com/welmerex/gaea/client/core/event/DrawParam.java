package com.welmerex.gaea.client.core.event;

/**
 * What a container hands on while it draws its content; it carries nothing yet.
 */
public class DrawParam {
}
