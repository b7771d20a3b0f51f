package com.galravo.backup.AppData.Statistics;

/**
 * Separate class so StatsCollector can find download statistics by their class.
 */
public class DownloadStat extends TransferStat {
}
