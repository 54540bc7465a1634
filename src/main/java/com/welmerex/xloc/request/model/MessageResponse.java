package com.welmerex.xloc.request.model;

/** 上传日志的回答 */
public class MessageResponse extends ResultResponse
{
}
