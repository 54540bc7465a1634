package com.welmerex.xloc.request.model;

/** 上报位置数据的回答 */
public class TaskResponse extends ResultResponse
{
}
