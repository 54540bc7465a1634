/*
 * Holds the state of one download task, and getSizeText turns its byte counts into a size label
 * for display.
 */
package com.welmerex.gaea.client.apps;

import java.math.BigDecimal;

public class DownloadInfo {
    /** 关联的任务Id */
    public long taskId = -1;

    /** 应用名称 */
    public String name = "";

    /** 开始时间 */
    public long startTime = -1;

    /** 当前下载数量 */
    public long loaded = 0;

    /** 总量 */
    public long total = 0;

    /** 当前量 */
    public long current = 0;

    /** 下载路径 */
    public String path = "";

    /**
     * 状态 0--downloading 1--finish
     */
    public int state = 0;

    /** 下载Url */
    public String url = "";

    /** 缓存文件夹 */
    public String folder = "";
    
    /** 消息 */
    public String message = "";
    
    public int index = -1;
    
    public boolean resumable = false;

    /**
     * 标记下载完成
     */
    public void markDone() {
        this.state = 1;
    }

    /**
     * 获取文件大小信息
     */
    public String getSizeText() {
        // A finished download (current equals total) shows only its total: in M above 1048576
        // bytes and in K otherwise. For example, 2048 bytes gives 2.00K, and 0 of 0 gives 0.00K.
        if (this.current == this.total) {
            if (this.total > 1024 * 1024) {// >1M
                // total / 1024 is integer division, so 1500000 bytes becomes 1464 before the
                // division by 1024.00, giving 1.43M.
                double d1 = total / 1024 / 1024.00;  
                BigDecimal b = new BigDecimal(d1);
                return b.setScale(2, BigDecimal.ROUND_HALF_UP) + "M";
            }
            else {
                double d1 = total / 1024.00;  
                BigDecimal b = new BigDecimal(d1);
                return b.setScale(2, BigDecimal.ROUND_HALF_UP) + "K";
            }
        }
        
        // While in progress, both values are shown in K; for example, current 512 and total 2048
        // give 0.50 / 2.00 K.
        double d1 = current / 1024.00;  
        BigDecimal b1 = new BigDecimal(d1);
        double d2 = total / 1024.00;  
        BigDecimal b2 = new BigDecimal(d2);
        return b1.setScale(2, BigDecimal.ROUND_HALF_UP) + " / "+ b2.setScale(2, BigDecimal.ROUND_HALF_UP) + " K";
    }
}
