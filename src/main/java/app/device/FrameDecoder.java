/*
 * Reassembles image frames from a byte stream of 525-byte records. Each record holds an 8-byte
 * sync pattern, a code byte, a block-number byte and 512 payload bytes. pushData appends incoming
 * bytes to inputBuffer, realigns on the sync pattern, and copies each in-sequence payload into
 * imageData at its block index. It reports frame start and completion through its return value,
 * while repeatCount and prevFirstByte carry the expected next block and the current frame code
 * between calls. After completion is reported, readMainImage and readExtraImage copy the main and
 * extra regions out of imageData, optionally reversing block order and averaging neighbouring
 * blocks.
 */
package app.device;

// ---------------------------------------------------------------------------
// 画像フレームデコーダ
// ---------------------------------------------------------------------------

// 向きと補間の説明（参考）:
//   向き (mirrored):
//     false — 通常順序
//     true  — ブロックを反転（ミラー）
//   補間 (interpolated):
//     false — 隣接ブロックを平均して平滑化を行わない
//     true  — 隣接ブロックの平均で滑らかに補間

/**
 * FrameDecoder.
 *
 * <p>このクラスは、受信した生データをブロック単位に切り出し、
 * 画像データとして復元する役割を持ちます。同期パターンの判定とフレームコード・
 * ブロック番号に基づき、フレーム受信開始や受信完了の通知、主画像/補助画像の抽出、
 * ブロックの逆順再配置を行います。さらに補間処理もサポートします。</p>
 *
 * <p>主な処理ステップ:</p>
 * <ul>
 *   <li>ブロック境界の同定と同期パターン検証</li>
 *   <li>フレームコードとブロック番号の評価とイベント化</li>
 *   <li>主画像 (main) と補助画像 (extra) の分離と再配置</li>
 *   <li>必要に応じてブロック単位のミラーリングや補間</li>
 * </ul>
 */
public class FrameDecoder {

    // ---- フィールド ----
    public byte[]  inputBuffer;                     // 入力バッファ
    public int     bufferFill;                      // バッファに蓄積されたバイト数
    public int     mainBlocks;                      // 主画像のブロック数
    public int     extraBlocks;                     // 補助画像のブロック数
    /**
     * Also the index of the next block expected; a record is stored only when its block number
     * equals this value.
     */
    public int     repeatCount;                     // 現フレームで受信済みのブロック数
    /**
     * In nibble mode only the high nibble of the code byte is kept here.
     */
    public int     prevFirstByte;                   // 受信中フレームのコード
    public byte[]  imageData;                       // フレーム復元後の画像データ
    public byte    lastCode;                        // 最後に受信を開始したフレームのコード
    /**
     * Five times the image size; pushData drops a whole incoming chunk rather than let the
     * buffered bytes reach this size.
     */
    public int     bufferCapacity;                  // バッファ容量（上限）
    public int     nibbleMode;                      // ニブルモードフラグ（0=バイト, 1=ニブル）
    public    boolean mirrored;                        // 向き: false=通常, true=反転
    public    boolean interpolated;                    // 補間: false=なし, true=あり
    public    java.util.Date lastFrameTime; // 最終受信時刻
    public boolean enabled, visible;

    /**
     * デフォルトコンストラクタ。
     * 繰り返しカウンタ等を初期化します。
     */
    public FrameDecoder() {
        // No buffers are allocated here and the block counts keep their default of zero; only the
        // frame-tracking counters are set.
        prevFirstByte = 0;
        repeatCount = 0;
    }

    // 入力バッファサイズ: (main + extra) * 512 * 5
    /**
     * FrameDecoder のコンストラクタ。
     * 主/補助画像のブロック数を受け取り、バッファを確保します。
     *
     * @param main  主画像のブロック数
     * @param extra 補助画像のブロック数
     */
    public FrameDecoder(int main, int extra) {
        mainBlocks = main;
        extraBlocks = extra;
        bufferFill = 0;
        // Example: main 128, extra 0 gives 512 * 128 * 5 = 327680 bytes, room for a little under
        // five frames of 525-byte records.
        bufferCapacity = 512 * (main + extra) * 5;
        inputBuffer = new byte[bufferCapacity];
        int totalSize = 512 * (mainBlocks + extraBlocks);
        // One 512-byte slot per block: main blocks first, then extra blocks starting at offset 512
        // * mainBlocks.
        imageData    = new byte[totalSize];
        byte[] reorderBuffer = new byte[totalSize];
    }

    /**
     * ニブルモード対応の FrameDecoder コンストラクタ。
     *
     * @param main       主画像のブロック数
     * @param extra      補助画像のブロック数
     * @param nibbleFlag 未使用（ニブルモードは常に有効になります）
     */
    public FrameDecoder(int main, int extra, int nibbleFlag) {
        mainBlocks = main;
        extraBlocks = extra;
        bufferFill = 0;
        bufferCapacity = 512 * (main + extra) * 5;
        inputBuffer = new byte[bufferCapacity];
        int totalSize = 512 * (mainBlocks + extraBlocks);
        imageData    = new byte[totalSize];
        byte[] reorderBuffer = new byte[totalSize];
        // Nibble mode makes pushData build a 12-bit block number from the low nibble of the code
        // byte and the whole count byte.
        nibbleMode = 1;
    }

    /**
     * ブロック単位のミラーリング（ブロック順序の反転）を行います。
     *
     * @param blockCount 対象ブロック数
     * @param src        転送元データ
     * @return 反転後のデータ配列
     */
    public static byte[] reverseBlocks(int blockCount, byte[] src) {
        byte[] dst = new byte[512 * blockCount];
        for (int i = 0; i < blockCount; i++) {
            // Block i lands at slot blockCount - 1 - i, so with 3 blocks the order 0,1,2 becomes
            // 2,1,0; bytes inside each block keep their order. src must hold at least 512 *
            // blockCount bytes.
            System.arraycopy(src, 512 * i, dst, 512 * (blockCount - 1 - i), 512);
        }
        return dst;
    }

    /**
     * 受信データ処理。
     * 入力バイト列をブロック単位で処理し、イベントがあればその種別を返します。
     *
     * @param newData 追加する受信バイト列
     * @return 処理結果（0/1/2/3）。内訳は次のとおりです：
     *         0 = イベントなし（データ不足、または容量超過で破棄）、
     *         1 = 新しいフレームの先頭ブロックを受信、
     *         2 = 前フレームの主画像ブロックが揃った、
     *         3 = 前フレームの主画像と補助画像のブロックが揃った
     */
    public int pushData(byte[] newData) {
        // A chunk that would fill the buffer is dropped entirely and the bytes already buffered
        // stay as they are; with capacity 327680 and 327000 bytes buffered, a 680-byte chunk is
        // rejected.
        if (newData.length + bufferFill >= bufferCapacity) return 0;
        System.arraycopy(newData, 0, inputBuffer, bufferFill, newData.length);
        bufferFill += newData.length;
        // ニブルモード時はコードバイトの下位ニブルをブロック番号の上位ビットとして扱う
        for (;;) {
            // Each pass handles at most one record. The loop ends only by returning, so one call
            // can store many in-sequence records but returns at the first event.
            if (bufferFill < 525) return 0; // 同期（8バイト）+コード（2バイト）+データ（512バイト）+残り（3バイト）

            boolean aligned = false;
            int i = 0;
            // Tries every start offset that leaves room for the 8-byte pattern; on a match, the
            // bytes before it are discarded so the record begins at index 0.
            for (; i <= bufferFill - 8; i++) {
                if (inputBuffer[i]   == 0x5a && inputBuffer[i+1] == (byte) 0xa5
                 && inputBuffer[i+2] == (byte) 0xff && inputBuffer[i+3] == 0
                 && inputBuffer[i+4] == 0x5a && inputBuffer[i+5] == (byte) 0xa5
                 && inputBuffer[i+6] == (byte) 0xff && inputBuffer[i+7] == 0) {
                    if (i > 0) {
                        bufferFill -= i;
                        for (int j = 0; j < bufferFill; j++) inputBuffer[j] = inputBuffer[j + i];
                    }
                    aligned = true;
                    break;
                }
            }
            // No pattern found: i has reached bufferFill - 7, so all but the last 7 bytes are
            // dropped, since those 7 may be the start of a pattern completed by the next chunk.
            if (!aligned) {
                bufferFill -= i;
                for (int j = 0; j < bufferFill; j++) inputBuffer[j] = inputBuffer[j + i];
            }
            // Alignment may have removed bytes, so the length is checked again before the header
            // is read.
            if (bufferFill < 525) return 0;

            int code  = inputBuffer[8] & 0xFF;
            int count = inputBuffer[9] & 0xFF;
            // Example: code byte 0x35 and count byte 0x02 give block number 0x502 = 1282 and code
            // 0x30.
            if (nibbleMode == 1) {
                count = (code & 0xF) << 8 | count;
                code &= 0xF0;
            }
            // A record that breaks the sequence (other code or unexpected block number) after
            // enough blocks have arrived ends the frame. The record is not consumed here: it stays
            // at the front of the buffer and is handled on the next call, with repeatCount reset
            // to 0 and its code adopted.
            if (repeatCount != count || prevFirstByte != code) {
                if (extraBlocks > 0) {
                    // Both regions complete gives 3, only the main region gives 2. Example with
                    // main 2, extra 0: blocks 0 and 1 arrive, repeatCount becomes 2, and the next
                    // block-0 record makes the call return 2.
                    if (repeatCount >= mainBlocks + extraBlocks) {
                        repeatCount = 0;
                        prevFirstByte = code;
                        return 3;
                    }
                    if (repeatCount >= mainBlocks) {
                        repeatCount = 0;
                        prevFirstByte = code;
                        return 2;
                    }
                } else if (repeatCount >= mainBlocks) {
                    repeatCount = 0;
                    prevFirstByte = code;
                    return 2;
                }
            }

            // Block 0 always restarts a frame, even part way through one, resetting the count
            // without reporting the interrupted frame.
            if (count == 0) { repeatCount = 0; prevFirstByte = code; }

            // Records from a frame other than the current one are skipped whole, 525 bytes at a
            // time.
            if (prevFirstByte != code) {
                bufferFill -= 525;
                for (int j = 0; j < bufferFill; j++) inputBuffer[j] = inputBuffer[j + 525];
                continue;
            }
            // Repeated or out-of-order block numbers are skipped too, so after a lost block the
            // rest of that frame is ignored until the next block 0.
            if (repeatCount != count) {
                bufferFill -= 525;
                for (int j = 0; j < bufferFill; j++) inputBuffer[j] = inputBuffer[j + 525];
                continue;
            }

            // ここに到達したら 525 バイトが確定して処理可能
            if (prevFirstByte == code && repeatCount == count) {
                // Block numbers beyond the image slots still advance repeatCount, but their
                // payload is not stored.
                if (repeatCount < (imageData.length / 512)) {
                    // The payload starts after the 8 sync bytes and 2 header bytes; the last 3
                    // bytes of the record are consumed without being read.
                    System.arraycopy(inputBuffer, 10, imageData, 512 * repeatCount, 512);
                }
                count = ++repeatCount;
                bufferFill -= 525;
                for (int j = 0; j < bufferFill; j++) inputBuffer[j] = inputBuffer[j + 525];
                // Only the first block of a frame returns from the loop; later blocks are stored
                // and the loop moves on to the next record.
                if (count == 1) {
                    lastCode = (byte) (code & 0xFF);
                    lastFrameTime = new java.util.Date();
                    if (nibbleMode == 1) {
                        lastCode = (byte) (code & 0xF0);
                    }
                    return 1;
                }
            }
        }
    }

    /**
     * 最後に受信を開始したフレームのコードを取得します。
     *
     * @return 最終受信コード
     */
    public byte getLastCode() {
        return lastCode;
    }

    // 受信フレームから主画像を再構築（向き補正・補間込み）。
    /**
     * 復元した主画像フレームを返します（向き補正、補間処理込み）。
     *
     * @return 主画像データ
     */
    public byte[] readMainImage() {
        // Works on a copy, so mirroring and interpolation never change imageData.
        byte[] frame = new byte[512 * mainBlocks];
        System.arraycopy(imageData, 0, frame, 0, 512 * mainBlocks);

        // Mirroring runs before interpolation, so averaging pairs neighbours in the mirrored
        // order.
        if (mirrored) {
            frame = reverseBlocks(mainBlocks, frame);
        }

        // ---- 補間処理 ----
        if (interpolated) {
            // Averages are read from this untouched copy; reading frame instead would feed
            // already-averaged values into the next block.
            byte[] src = new byte[512 * mainBlocks];
            System.arraycopy(frame, 0, src, 0, 512 * mainBlocks);
            // Each block except the last becomes the byte-wise mean of itself and the following
            // block, rounded down, so values 100 and 201 give 150. The last block is left as it
            // is.
            for (int blk = 0; blk < mainBlocks - 1; blk++) {
                for (int col = 0; col < 512; col++) {
                    int n = blk * 512;
                    frame[n + col] = (byte) (((src[n + col] & 0xFF)
                                            + (src[n + 512 + col] & 0xFF)) / 2);
                }
            }
        }
        return frame;
    }

    // 補助画像を切り出し、向き補正込みで取得。
    /**
     * 補助画像フレームを返します（向き補正込み）。
     *
     * @return 補助画像データ、あるいは {@code null}（extra が無い場合）
     */
    public byte[] readExtraImage() {
        // Returns null when there are no extra blocks.
        if (extraBlocks <= 0) return null;
        byte[] line = new byte[512 * extraBlocks];
        // The extra region starts right after the main blocks in imageData.
        System.arraycopy(imageData, 512 * mainBlocks, line, 0, 512 * extraBlocks);
        return mirrored ? reverseBlocks(extraBlocks, line) : line;
    }
}
