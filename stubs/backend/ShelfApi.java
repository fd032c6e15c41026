/*
 * Part of the backend stand-in: my bookcase and bookrooms (api.md section 4, and addBookshelf /
 * cancelBookshelf of the detail screens). Table bookshelf:
 * id (= bsId), memberId, bookId, tp (1 library, 2 paper, 3 e-book: the book's kind), brId (0 = in no
 * room), isGk (1 public, 2 private), isTj (1 recommended, 2 not); table bookroom: id (= brId), memberId, brNm.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ShelfApi extends Api {

	static void register(LibraryServer s) {
		Store st = s.store;
		s.member("queryBookshelf", (r, m) -> {
			return page(items(st, st.where("bookshelf", "memberId", r.memberId())), r);
		});
		s.member("addBookshelf", (r, m) -> {
			Map<String, Object> b = st.find("book", "id", r.i("bookId"));
			if (b == null) {
				return fail("该书不存在");
			}
			if (st.find("bookshelf", "memberId", r.memberId(), "bookId", b.get("id")) != null) {
				return fail("该书已在书架上");
			}
			st.insert("bookshelf", map("memberId", r.memberId(), "bookId", Store.i(b.get("id")), "tp", Store.i(b.get("kind")), "brId", 0,
					"isGk", 2, "isTj", 2));
			return ok("已加入书架");
		});
		s.member("cancelBookshelf", (r, m) -> {
			Map<String, Object> bs = st.find("bookshelf", "memberId", r.memberId(), "bookId", r.i("bookId"));
			if (bs == null) {
				return fail("该书不在书架上");
			}
			st.t("bookshelf").remove(bs);
			return ok("已移出书架");
		});
		s.member("queryBookshelfByBsId", (r, m) -> {
			Map<String, Object> bs = mine(st, r, r.s("bsId"));
			return bs == null ? fail("该书不在您的书架上") : status(bs, "查询成功");
		});
		s.member("updateBookshelfStatus", (r, m) -> {
			Map<String, Object> bs = mine(st, r, r.s("bsId"));
			if (bs == null) {
				return fail("该书不在您的书架上");
			}
			String[] msgs = { "已设为私存", "已设为收藏", "已推荐", "已取消推荐", "已取消收藏" };
			int tp = r.i("tp");
			if (tp < 1 || tp > 5) {
				return fail("参数错误");
			}
			bs.put(tp == 3 || tp == 4 ? "isTj" : "isGk", tp == 2 || tp == 3 ? 1 : 2);
			return status(bs, msgs[tp - 1]);
		});
		s.member("deleteBookshelf", (r, m) -> {
			String[] ids = r.s("bsId").split(",");
			int n = 0;
			for (int k = 0; k + 1 < ids.length; k += 2) {
				Map<String, Object> bs = mine(st, r, ids[k + 1]);
				if (bs != null && Store.same(bs.get("bookId"), ids[k].trim())) {
					st.t("bookshelf").remove(bs);
					n++;
				}
			}
			return n == 0 ? fail("请选择书本") : ok("已删除" + n + "本书");
		});
		s.member("updateBookshelf", (r, m) -> {
			Map<String, Object> room = st.find("bookroom", "id", r.i("brId"), "memberId", r.memberId());
			if (room == null) {
				return fail("书房不存在");
			}
			int n = 0;
			for (String id : r.s("bsId").split(",")) {
				Map<String, Object> bs = mine(st, r, id);
				if (bs != null) {
					bs.put("brId", Store.i(room.get("id")));
					n++;
				}
			}
			return n == 0 ? fail("请选择书本") : ok("已移入" + Store.s(room.get("brNm")));
		});
		s.member("queryBookroom", (r, m) -> {
			List<Map<String, Object>> rooms = new ArrayList<>();
			for (Map<String, Object> room : st.where("bookroom", "memberId", r.memberId())) {
				rooms.add(map("brId", Store.i(room.get("id")), "brNm", Store.s(room.get("brNm")), "bookshelfs",
						items(st, st.where("bookshelf", "memberId", r.memberId(), "brId", room.get("id")))));
			}
			return map("state", true, "book", rooms);
		});
		s.member("addBookroom", (r, m) -> {
			String name = r.s("brNm").trim();
			if (name.isEmpty()) {
				return fail("请输入分类名称");
			}
			if (st.find("bookroom", "memberId", r.memberId(), "brNm", name) != null) {
				return fail("该书房已存在");
			}
			st.insert("bookroom", map("memberId", r.memberId(), "brNm", name));
			return ok("创建成功");
		});
		s.member("deleteBookroom", (r, m) -> {
			int n = 0;
			for (String id : r.s("brId").split(",")) {
				Map<String, Object> room = st.find("bookroom", "id", id.trim(), "memberId", r.memberId());
				if (room != null) {
					for (Map<String, Object> bs : st.where("bookshelf", "brId", room.get("id"))) {
						bs.put("brId", 0);
					}
					st.t("bookroom").remove(room);
					n++;
				}
			}
			return n == 0 ? fail("请选择书房") : ok("删除成功");
		});
		s.on("queryOthersBookroom", r -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> room : st.where("bookroom", "memberId", r.i("memberId"))) {
				List<Map<String, Object>> in = items(st, st.where("bookshelf", "brId", room.get("id"), "isGk", 1));
				Map<String, Object> first = in.isEmpty() ? map("bookId", 0, "pic", "", "bookNm", "") : in.get(0);
				rows.add(map("brId", Store.i(room.get("id")), "brNm", Store.s(room.get("brNm")), "num", in.size(), "bookId",
						first.get("bookId"), "bookNm", first.get("bookNm"), "pic", first.get("pic")));
			}
			return page(rows, r);
		});
		s.on("queryBookroomBybrId", r -> {
			List<Map<String, Object>> rows = r.s("brId").isEmpty()
					? st.where("bookshelf", "memberId", r.i("memberId"), r.has("isTj") ? "isTj" : "isGk", 1)
					: st.where("bookshelf", "brId", r.i("brId"), "isGk", 1);
			return page(items(st, rows), r);
		});
	}

	/** This member's shelf item with that bsId, or null. */
	private static Map<String, Object> mine(Store st, Req r, String bsId) {
		return st.find("bookshelf", "id", bsId.trim(), "memberId", r.memberId());
	}

	private static Map<String, Object> status(Map<String, Object> bs, String msg) {
		return map("state", true, "msg", msg, "isGk", Store.i(bs.get("isGk")), "isTj", Store.i(bs.get("isTj")));
	}

	/** Shelf items as the grids read them: tp 1 carries the cover URL, tp 2/3 the file name. */
	private static List<Map<String, Object>> items(Store st, List<Map<String, Object>> shelf) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> bs : shelf) {
			Map<String, Object> b = st.find("book", "id", bs.get("bookId"));
			out.add(map("bsId", Store.i(bs.get("id")), "bookId", Store.i(bs.get("bookId")), "tp", Store.i(bs.get("tp")),
					"bookNm", Store.s(b.get("bookNm")), "pic", cover(b)));
		}
		return out;
	}
}
