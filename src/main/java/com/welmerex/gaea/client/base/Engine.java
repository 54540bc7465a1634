package com.welmerex.gaea.client.base;


public class Engine {
}
