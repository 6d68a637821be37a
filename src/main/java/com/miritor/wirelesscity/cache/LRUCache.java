/*
 * Serves bitmaps by URL from a disk-backed least-recently-used cache, with one cache per
 * ImageUseType. The per-type LinkedHashMap and database client live in static maps, so every
 * LRUCache built for a type shares them, and the first instance loads that type's stored rows,
 * least-used first. A miss fetches the image through the web service, records a row, saves the
 * file and adds the entry. A hit raises the stored use count and reads the file back. Removing an
 * entry also deletes its row and its image file.
 */
package com.miritor.wirelesscity.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.util.FilesUtils;
import com.miritor.wirelesscity.util.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LRUCache {
	/**
	 * Keyed by the ImageUseType's name. Entries are created under the lock in the constructor.
	 */
	private static HashMap<String, LinkedHashMap<String, CacheInfo>> tags = new HashMap<String, LinkedHashMap<String, CacheInfo>>();
	private static HashMap<String, LRUDBClient> dbs = new HashMap<String, LRUDBClient>();
	private static final Lock lock = new ReentrantLock();
	/**
	 * Serializes database calls across all instances and all types.
	 */
	private static final Object sqlLock =new Object();
	float loadFactor = 0.75f;
	LinkedHashMap<String, CacheInfo> map;
	private Context context = null;
	private LRUDBClient db = null;

	public LRUCache(Context context, final int cacheSize,LRUDBClient.ImageUseType type) {
		this.context = context;
		// The lock stops two first-time constructors for the same type from each building their
		// own map and database client.
		lock.lock();
		db = dbs.get(type.toString());
		if (db == null) {
			db = new LRUDBClient(context, type);
			dbs.put(type.toString(), db);
		}
		map = tags.get(type.toString());
		if (map == null) {
			/*
			 * ° 此处有两个重要参数: ° initialCapacity 和 loadFactor, 前者的含义是 创建一个指定空间大小的map
			 * ° loadFactor则主要定义的是扩容的规则 ° 按loadFactor这个指标进行分配空间的加大
			 * ° 一个当LinkedHashMap的accessOrder为true的时候,
			 * 即可看做是LRU Cache了 关于这个标识位,是在LinkedHashMap.Entry中 ° HashMap.put时
			 * LinkedHashMap会调用recordAccess, 而当accessOrder为真时,
			 * 它会在LinkedList中将对应的节点移到末尾 ° 这样,重复读写操作后,保持在链尾的就是最“新”的, 而链头则是被冷落待废弃的数据了
			 * ° 最后, LinkedHashMap提供了removeEldestEntry方法, 可以覆盖该方法提供定制的LRU规则
			 */
			map = new LinkedHashMap<String, CacheInfo>(cacheSize,
					loadFactor, true) {
				private static final long serialVersionUID = 1L;
				// 这里可以自定义如果map超过max值后需要进行的操作

				@Override
				public CacheInfo remove(Object key) {
					// The entry is looked up first, which with access order also moves it to the
					// tail. Then its row and file are deleted.
					CacheInfo cacheInfo = get(key);
					synchronized (sqlLock) {
						db.delete(cacheInfo.getId(), db.getWritableDatabase());
					}
					FilesUtils file = new FilesUtils(context);
					//删除图片并在缓存表删除数据
					file.deleteImage(cacheInfo.getFileName());
					return super.remove(key);
				}

				@Override
				protected boolean removeEldestEntry(
						Map.Entry<String, CacheInfo> eldest) {
					// 移除最不经常使用 的一个
					// It goes through remove(Object), so that its row and file go too; the map's
					// own eviction would skip them.
					if (this.size() >= cacheSize) {
						// Example with cacheSize 10: when a put brings the size to 10, the eldest
						// entry is removed here, so the map holds at most 9 entries.
						remove(eldest.getKey());
					}
					// Returns false because the eviction, if any, has already been done above.
					return false;
				}
			};
			//从数据库进行初始化载入到缓存中
			List<CacheInfo> listCacheInfos = db.selectAll(db
					.getReadableDatabase());
			// Rows arrive least-used first. If more rows are stored than the cache can hold, the
			// least-used ones are evicted, along with their rows and files, as later rows go in.
			for (CacheInfo cacheInfo : listCacheInfos) {
				map.put(cacheInfo.getUrl(), cacheInfo);
			}
			tags.put(type.toString(), map);
		}
		lock.unlock();
	}

	/**
	 * synchronized only guards this instance. Other instances of the same type coordinate through
	 * the shared map's monitor and sqlLock.
	 */
	public synchronized Bitmap get(final String url) {
		Bitmap bitmap;
		// The map is shared by every instance of this type, so it is locked itself.
		final CacheInfo cacheInfo;
		synchronized (map) {
			cacheInfo = map.get(url);
		}
		if (cacheInfo == null) {
			// 不存在从webservice获取
			WebService<?> webService = new WebService<>();
			bitmap = webService.getImage(url);
			if (bitmap != null) {
				// 返回一个新的缓存信息
				CacheInfo newCacheInfo = new CacheInfo();
				// A random UUID gives each saved image its own file name, independent of the URL.
				String filesName = UUID.randomUUID().toString();
				newCacheInfo.setFileName(filesName);
				newCacheInfo.setUrl(url);
				long id;
				synchronized (sqlLock) {
					// The row id is kept so that update and remove can address this row later.
					id = db.insert(newCacheInfo, db.getWritableDatabase());
				}
				LogUtils.v(this.toString(), "新增文件==>>" + newCacheInfo.getFileName());
				newCacheInfo.setId(id);
				FilesUtils file = new FilesUtils(context);
				file.saveImage(bitmap, newCacheInfo.getFileName());
				synchronized (map) {
					map.put(url, newCacheInfo);
				}
			}
		} else {
			// The new count is written to the database as well as the entry, so a later reload
			// orders the entries by it.
			int usetimes = cacheInfo.getUsetimes() + 1;
			synchronized (sqlLock) {
				db.update(cacheInfo.getId(), usetimes, db.getWritableDatabase());
			}
			cacheInfo.setUsetimes(usetimes);
			// 获取map中不存在新增==文件名==更新数据库访问量==拿出来用文件名读出文件==更新数据库

			FilesUtils file = new FilesUtils(context);
			bitmap = file.readImage(cacheInfo.getFileName());
		}
		return bitmap;
	}
}
