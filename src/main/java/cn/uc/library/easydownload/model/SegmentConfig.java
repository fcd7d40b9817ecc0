/*
 * Keeps the progress of a segmented download in a 512-byte buffer that mirrors a small config file
 * laid out as the class comment describes. loadConfig accepts the file only when the CRC32 over
 * bytes 4 to the end matches the int at offset 0; otherwise it starts from an empty 32-byte
 * header. Callers set the file length and mode, then use acquireSegment to get a byte range,
 * updateSegment as its start advances and releaseSegment when done. pendingSegments keeps one
 * range from going to two callers at once. Changes reach disk only through save(). Every public
 * method except the constructor is synchronized, because all reads and writes share the buffer
 * position.
 */
package cn.uc.library.easydownload.model;

import cn.uc.android.library.easylog.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.CRC32;

/**
 * 下载文件分为多个段，每段由一个startOffset和endOffset描述。配置文件布局：
 * <p>
 * 0: crc32(int)；4: 标志位(short)；6: 分段个数(short)；16: fileLength(long)；24: baseLength(long)；<br/>
 * 32 + index * 16: 每段的 startOffset(long) 和 endOffset(long)<br/>
 */
public class SegmentConfig {
    /**
     * Indexes of segments currently handed out. This set is never saved, so after reopening every
     * stored segment is free to acquire.
     */
    private final Set<Integer> pendingSegments = new HashSet<>();
    private File configFile;
    private RandomAccessFile file;
    private ByteBuffer buffer;
    /**
     * Cap on segment records. loadConfig raises it when the record count stored at offset 6 is
     * larger; that stored count is what readSegCount returns.
     */
    private short segCount;
    /**
     * Mirrors the long at offset 16: 0 means not yet set, and -1 means the length was set as
     * unknown.
     */
    private long fileLength;
    /**
     * Downloaded total as of the last load or save.
     */
    private long savedLength;

    /**
     * startFresh true deletes any existing config, so the download starts fresh. The cap is at
     * most 30 because 32 header bytes plus 30 records of 16 bytes fill the 512-byte buffer
     * exactly.
     */
    public SegmentConfig(String configPath, int allowedMaxSegment, boolean startFresh) {
        if (allowedMaxSegment <= 0) {
            throw new IllegalArgumentException(
                    "allowedMaxSegment must be greater than 0: " + allowedMaxSegment);
        }
        if (allowedMaxSegment < 30) {
            segCount = (short) allowedMaxSegment;
        } else {
            segCount = 30;
        }
        configFile = new File(configPath);
        // The file is opened before loadConfig reads it. With startFresh the old file was deleted,
        // so loading starts empty.
        openFile(startFresh);
        loadConfig();
    }

    private synchronized void setFlags(short flags) {
        // Flags live in the short at offset 4, inside the range the checksum covers.
        buffer.putShort(4, flags);
    }

    private void openFile(boolean reset) {
        try {
            if (configFile.exists()) {
                if (!configFile.isFile()) {
                    throw new IllegalArgumentException(
                            "Not a file: " + configFile.getAbsolutePath());
                } else if (reset) {
                    configFile.delete();
                }
            } else {
                // Missing parent directories are created before the file is opened.
                File dir = configFile.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
            // Mode rw creates the file when it is missing, including right after the delete above.
            file = new RandomAccessFile(configFile, "rw");
        } catch (Exception e) {
            // The non-file IllegalArgumentException thrown above is also caught here and wrapped
            // again with this message.
            throw new IllegalArgumentException(
                    "Cannot access file: " + configFile.getAbsolutePath(), e);
        }
    }

    /**
     * Covers bytes 4 up to the limit, so the checksum field itself is excluded and has to be
     * rewritten after any change, as save does. The cast keeps the low 32 bits, which matches the
     * int stored at offset 0.
     */
    private int computeChecksum() {
        CRC32 crc32 = new CRC32();
        crc32.update(buffer.array(), 4, buffer.limit() - 4);
        return (int) crc32.getValue();
    }

    /**
     * Returns the stored record count, or -1 if the buffer limit does not reach offset 6.
     */
    private synchronized short readSegCount() {
        return readShort(6, true);
    }

    //buffer(512个字节)数组由 校验值 公式：(int) crc32.getValue() 开始计算 标记 等填充
    //存在数据：int（校验值）、short（标志）、short（分段数）、long（文件大小）、long（baseLength）、long[]（分段偏移)
    private void loadConfig() {
        // A new zeroed buffer on each load, so nothing from an earlier load or reset carries over.
        buffer = ByteBuffer.allocate(512);
        int size = 0;
        try {
            size = (int) file.length();
            // A file longer than the buffer cannot hold a valid config, so it is emptied.
            if (size > buffer.capacity()) {
                file.setLength(0);
                Logger.warn("incorrect config file length, truncated to 0");
                size = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //如果缓存配置文件大小大于0，校验值不通过，恢复默认值
        try {
            if (size > 0) {
                // The limit is set to the file size, so the checksum covers exactly the bytes
                // read.
                file.read(buffer.array(), 0, size);
                ((Buffer) buffer).limit(size);
                //校验检验值
                if (size < 4 || computeChecksum() != buffer.getInt(0)) {
                    // A file under 4 bytes or with a wrong checksum is discarded. The buffer and
                    // file are zeroed so the size-0 branch below rebuilds the header.
                    Logger.warn("checksum not matched, config file will be reset");
                    //清除缓存
                    ((Buffer) buffer).clear();
                    Arrays.fill(buffer.array(), (byte) 0);
                    //重置文件大小
                    file.setLength(0);
                    //重置大小
                    size = 0;
                } else {
                    //获取文件大小
                    fileLength = buffer.getLong(16);
                    //获取分块数（最大30块）
                    segCount = (short) Math.max(readSegCount(), segCount);
                    //计算已下载完成的文件大小
                    savedLength = calculateDownloaded();
                }
            }
            // An empty config exposes only the 32-byte header. seekForWrite extends the limit as
            // segment records are written.
            if (size == 0) {
                //如果缓存配置文件大小为0，校验值失败，需要重新设置
                ((Buffer) buffer).limit(32);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.info("config initialized, segCount=%d", segCount);
    }

    /**
     * 保存缓存文件大小
     */
    public synchronized void save() {
        try {
            // After deleteConfigFile this returns without doing anything; after close alone it
            // throws. The file is truncated and the buffer is rewritten up to its limit, so the
            // file size always equals the limit that loadConfig uses for the checksum.
            if (configFile == null) {
                return;
            }
            if (file == null) {
                throw new IllegalStateException("config file already closed");
            }
            //计算校验和
            buffer.putInt(0, computeChecksum());
            //大小清空
            file.setLength(0);
            //写配置（length == limit, offset == 0）
            file.write(buffer.array(), 0, buffer.limit());
            //保存已下载的文件的完成量
            savedLength = calculateDownloaded();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算已下载完成的文件大小
     *
     * @return 已下载完成的文件大小
     */
    public synchronized long calculateDownloaded() {
        //获取baseLength
        long downloaded = readBaseLength();
        //如果是单线程下载，直接返回基础值
        if (!isMultiSegment()) {
            // In single-segment mode baseLength is itself the download position, because
            // writeSegment stores startOffset there.
            return downloaded;
        }

        // Uses the stored record count, which shadows the field. For each record it adds endOffset
        // minus startOffset, the bytes still left; readLong(0, false) reads the long right after
        // the start, which is the end. Example: baseLength 60 with records [10,30) and [45,60)
        // leaves 20+15 = 35, so 25 bytes are done.
        short segCount = readSegCount();
        long epOffset = 0;
        for (int i = 0; i < segCount; i++) {
            //读取当前段的起始位置，每段信息占16字节（起始偏移和结束偏移）
            long stOffset = readLong(32 + i * 16, true);
            //累加每一段尚未下载的大小：segment.endOffset - segment.startOffset
            epOffset += (readLong(0, false) - stOffset);
        }
        //计算已经下载的大小
        return downloaded - epOffset;
    }


    /**
     * 返回下载的文件长度
     *
     * @return 下载的文件长度
     */
    public synchronized long getFileLength() {
        return fileLength;
    }

    /**
     * 保存过的文件完成量大小
     *
     * @return 保存过的文件完成量大小
     */
    public synchronized long getSavedLength() {
        return savedLength;
    }

    /**
     * 读取baseLength，即尚未分配给任何小段的起始位置
     *
     * @return 基础长度偏移量
     */
    public synchronized long readBaseLength() {
        return readLong(24, true);
    }

    /**
     * 是否完成
     *
     * @return 是否已经完成（true：完成；false：未完成）
     */
    public synchronized boolean isComplete() {
        //获取的文件大小 为0，表示从来没文件没下载过（一般是第一次下载）；不为0，表示开始下载，开始创建文件
        return isLengthKnown() && calculateDownloaded() == getFileLength();
    }

    /**
     * 检查下载的文件长度是否已知（即是否已经请求过文件）
     *
     * @return true：文件已经被下载过，false：文件未被下载过
     */
    public synchronized boolean isLengthKnown() {
        //获取的文件大小 为0，表示从来没文件没下载过（一般是第一次下载）；不为0，表示开始下载，开始创建文件
        return getFileLength() != 0;
    }

    /**
     * 检查是否可以断点下载
     *
     * @return 是否可以断点下载
     */
    public synchronized boolean isMultiSegment() {
        //获取的文件大小 为0，表示从来没文件没下载过（一般是第一次下载）；不为0，表示开始下载，0x01：多线程下载
        return getFileLength() > 0 && hasFlag(0x01);
    }

    /**
     * 新建小段下载文件配置信息
     *
     * @param index           新段的索引
     * @param recordedCount   已记录的片段个数
     * @param segmentLength   分块大小（文件长度/片段个数）
     * @param fileLength   文件真正长度
     * @param offset     当前段起始文件偏移
     * @return 段信息对象
     */
    private SegmentInfo allocateSegment(int index, int recordedCount, int segmentLength, long fileLength, long offset) {
        //当前段结束文件偏移
        long endOffset = Math.min(segmentLength + offset, fileLength);

        // The end is capped at fileLength. With fileLength 100, segmentLength 30 and offset 90,
        // the segment is [90,100).
        SegmentInfo segmentInfo = new SegmentInfo(index, offset, endOffset);
        //更新baseLength为小段未下载文件的初始位置
        writeBaseLength(segmentInfo.endOffset);
        // An index equal to the stored count appends a record; a smaller index reuses a finished
        // record and keeps the count. The index is marked pending before writeSegment, which
        // throws otherwise, and save then persists the new range at once.
        if (index == recordedCount) {
            //新增一段时更新segCount
            writeSegCount((short) (index + 1));
        }
        //添加到pendingSegments
        pendingSegments.add(segmentInfo.index);
        //写入该段的起始和结束偏移
        writeSegment(segmentInfo, true);
        //保存配置
        save();
        return segmentInfo;
    }

    /**
     * With keepPosition true it seeks to offset first and returns -1 if a long does not fit below
     * the limit. With false it ignores offset and reads at the current position.
     */
    private synchronized long readLong(int offset, boolean keepPosition) {
        if (keepPosition && !seekForRead(offset, Long.SIZE / Byte.SIZE)) {
            return -1;
        }
        return buffer.getLong();
    }

    /**
     * Wipes the stored config and reloads it as empty. A non-positive allowedMaxSegment keeps the
     * current segment cap; a larger one is capped at 30, as in the constructor.
     */
    public synchronized void reset(int allowedMaxSegment) {
        // close sets the handle to null, so reset fails after close.
        if (file == null) {
            throw new IllegalStateException("mRamConfigFile is null");
        }
        try {
            //重置file文件的总长度
            file.setLength(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (allowedMaxSegment > 0) {
            segCount = (short) Math.min(allowedMaxSegment, 30);
        }
        fileLength = 0;
        savedLength = 0;
        // In-memory state is cleared before loadConfig, which finds an empty file and builds a
        // fresh header; fileLength stays 0 because only a non-empty file sets it.
        pendingSegments.clear();
        //重新加载配置
        loadConfig();
        Logger.info("segCount=%d, reset config [%s], ", segCount, configFile);
    }

    private synchronized boolean hasFlag(int flag) {
        // Tests bits of the flags short at offset 4. The only bit used here is 0x01, which marks
        // multi-segment mode.
        return (flag & readShort(4, true)) > 0;
    }

    private synchronized boolean seekForRead(int offset, int bytesToRead) {
        // Reads must lie below the limit. With only the 32-byte header, reading the first record
        // at offset 32 fails and readLong returns -1.
        if (offset >= buffer.limit()) {
            Logger.warn("seekForRead failed, offset=%d, limit=%d", offset, buffer.limit());
            return false;
        }
        ((Buffer) buffer).position(offset);
        if (buffer.remaining() < bytesToRead) {
            Logger.warn("remaining bytes too short: %d", buffer.remaining());
            return false;
        }
        return true;
    }

    private synchronized void writeSegment(SegmentInfo segment, boolean initialize) {
        // A segment with an invalid or out-of-cap index is logged and ignored. A valid segment
        // that is not pending is a caller error and throws.
        if (segment == null || segment.index < 0 || segment.index >= segCount) {
            Logger.warn("invalid segment: %s", segment);
            return;
        }

        if (!pendingSegments.contains(segment.index)) {
            throw new IllegalStateException(
                    "segment not in pending state: " + segment + ", " + Arrays.toString(pendingSegments.toArray()));
        }

        // Records are used only in multi-segment mode. In single-segment mode progress goes into
        // the baseLength slot, which calculateDownloaded then returns.
        if (!isMultiSegment()) {
            //保持单任务下载功能不被破坏
            buffer.putLong(24, segment.startOffset);
        } else {
            if (!seekForWrite(32 + segment.index * 16, 16)) {
                Logger.warn("failed to update SegmentInfo: %s", segment);
                return;
            }
            // A start past the end is clamped, which also changes the caller's SegmentInfo, so the
            // remaining bytes never go negative.
            if (segment.startOffset > segment.endOffset) {
                Logger.warn("startOffset is greater than endOffset: %d, %d", segment.startOffset, segment.endOffset);
                segment.startOffset = segment.endOffset;
            }
            // Only the buffer changes here; the new start reaches disk at the next save.
            buffer.putLong(segment.startOffset);
            // allocateSegment passes true to write the end of a new range. updateSegment passes
            // false and keeps the stored end.
            if (initialize) {
                buffer.putLong(segment.endOffset);
            }
        }
    }

    /**
     * close saves and releases the file before it is deleted. configFile is then nulled, so later
     * save and close calls do nothing.
     */
    public synchronized void deleteConfigFile() {
        if (configFile != null) {
            close();
            configFile.delete();
            configFile = null;
        }
    }

    private synchronized void writeBaseLength(long offset) {
        //buffer中设置起始位置为24的数值long为baseLength
        buffer.putLong(24, offset);
    }

    private synchronized void writeSegCount(short value) {
        buffer.putShort(6, value);
    }

    private synchronized short readShort(int offset, boolean keepPosition) {
        if (keepPosition && !seekForRead(offset, Short.SIZE / Byte.SIZE)) {
            return -1;
        }
        return buffer.getShort();
    }

    private synchronized boolean seekForWrite(int offset, int bytesToWrite) {
        // A write may grow the limit up to the 512-byte capacity. The last record, index 29, spans
        // bytes 496 to 511.
        if (offset + bytesToWrite > buffer.capacity()) {
            Logger.warn("seekForWrite failed, offset=%d, bytesToWrite=%d, capacity=%d", offset, bytesToWrite,
                    buffer.capacity());
            return false;
        } else if (offset + bytesToWrite > buffer.limit()) {
            //扩大 buffer 的limit
            ((Buffer) buffer).limit(offset + bytesToWrite);
        }
        ((Buffer) buffer).position(offset);
        return true;
    }

    public synchronized void setFileLength(long fileLength) {
        // The length can be set only while it is 0 or -1, and a negative input is stored as -1. It
        // goes into the buffer and is written to disk at the next save.
        if (this.fileLength > 0) {
            throw new IllegalStateException("fileLength already set: " + this.fileLength);
        } else if (fileLength < 0) {
            this.fileLength = -1;
        } else {
            this.fileLength = fileLength;
        }
        buffer.putLong(16, this.fileLength);
    }

    /**
     * 小段更新（索引号，起始文件大小）
     *
     * @param segment 段信息
     */
    public synchronized void updateSegment(SegmentInfo segment) {
        //只更新 index * 16 + 32 处的起始偏移
        writeSegment(segment, false);
    }

    /**
     * Sets or clears bit 0x01 and keeps the other flag bits.
     */
    public synchronized void setMultiSegment(boolean multiSegment) {
        short flags = readShort(4, true);
        setFlags((short) (multiSegment ? flags | 0x01 : flags & ~0x01));
    }

    /**
     * 获取一个新的空闲小段
     *
     * @param segmentLength 分块大小
     * @return 段信息对象
     */
    public synchronized SegmentInfo acquireSegment(int segmentLength) {
        if (segmentLength <= 0) {
            throw new IllegalArgumentException("segment must be greater than 0");
        }
        //下载文件的总长度
        long fileLength = getFileLength();
        // An unknown length stored as -1 passes this check but never turns on multi-segment mode.
        if (fileLength == 0) {
            throw new IllegalStateException(
                    "must call setFileLength() first, make sure fileLength is not 0");
        }
        //获取已记录的分段数
        short segCount = readSegCount();

        // Returns null when every stored record is handed out and no more records may be added.
        if (pendingSegments.size() == segCount && segCount >= this.segCount) {
            return null;
        } else if (!isMultiSegment()) {
            //表示只开启一个线程下载
            if (pendingSegments.isEmpty()) {
                //如果这个地方已经下载完成，直接返回null
                if (isComplete()) {
                    // Single-segment mode hands out the whole file as index 0, and only while
                    // nothing is pending and the download is incomplete.
                    return null;
                }
                //表示下载没有完成
                SegmentInfo segment = new SegmentInfo(0, 0, getFileLength());
                //标记为进行中
                pendingSegments.add(segment.index);
                return segment;
            }
            return null;
        }
        //获取buffer中存放的baseLength
        long baseLength = readBaseLength();
        //分段数未达上限，并且仍有未分配的部分时，分配新的段
        if (segCount < this.segCount && baseLength < fileLength) {
            //以baseLength为新段的起始偏移
            return allocateSegment(segCount, segCount, segmentLength, fileLength, baseLength);
        }

        // Once the cap is reached or every byte is assigned, free records are reused. An
        // unfinished record resumes from its stored start, and a finished one is replaced by a new
        // range at baseLength. Example: cap 2, fileLength 100 and segmentLength 30 give [0,30) and
        // [30,60). Once index 0 reaches 30 and is released, the next call reuses index 0 for
        // [60,90).
        for (int index = 0; index < segCount; index++) {
            if (!pendingSegments.contains(index)) {
                //buffer中获取分块的起始位置和结束位置
                ((Buffer) buffer).position(32 + index * 16);
                //获取当前分段[offset,)起始偏移位置
                long stOffset = buffer.getLong();
                //获取当前分段[,endOffset]结束偏移位置
                long epOffset = buffer.getLong();
                if (stOffset < epOffset) {
                    //该段尚未下载完成，继续下载
                    SegmentInfo segment = new SegmentInfo(index, stOffset, epOffset);
                    //标记为进行中
                    pendingSegments.add(index);
                    return segment;
                } else if (baseLength < fileLength) {
                    //该段已完成，在此索引处分配新的段
                    return allocateSegment(index, segCount, segmentLength, fileLength, baseLength);
                }
            }
        }
        // Reached when every free record is finished and no bytes are left to assign.
        return null;
    }

    public synchronized void releaseSegment(SegmentInfo segment) {
        // Frees the index for acquireSegment. Its stored progress stays, so a later acquire
        // resumes from there.
        pendingSegments.remove(segment.index);
    }

    /**
     * 关闭分块下载
     */
    public synchronized void close() {
        // Closing twice or after deleteConfigFile does nothing. Otherwise progress is saved before
        // the in-memory state is dropped.
        if (configFile == null || file == null) {
            return;
        }
        //保存 记录存储的缓存文件大小
        save();
        pendingSegments.clear();
        ((Buffer) buffer).clear();
        fileLength = 0;
        try {
            //关闭文件
            file.close();
            file = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A byte range handed to one caller. startOffset advances as bytes are written while endOffset
     * stays fixed; their difference is what remains, so the range is done when they meet.
     */
    public static class SegmentInfo {
        //片段索引
        public final int index;
        //片段 开头（关闭）
        public long startOffset;
        //片段 结尾（关闭）
        public final long endOffset;

        public SegmentInfo(int index, long startOffset, long endOffset) {
            this.index = index;
            this.startOffset = startOffset;
            this.endOffset = endOffset;
        }

        @Override
        public String toString() {
            return "SegmentInfo{" + "index=" + index + ", startOffset=" + startOffset + ", endOffset=" + endOffset + '}';
        }
    }

}
