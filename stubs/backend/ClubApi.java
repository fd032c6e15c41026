/*
 * Part of the backend stand-in: the book club (api.md section 2): follows and likes between
 * members (table relation: memberId → friendId, tp 1 follow, 2 like), friends (mutual follows),
 * comments on books, replies, praises, and the seed's Douban reviews.
 */
package backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ClubApi extends Api {

	static final int GZ = 1, DZ = 2;

	static void register(LibraryServer s) {
		Store st = s.store;
		s.on("queryPersonalById", r -> {
			Map<String, Object> m = st.find("member", "id", r.i("memberId"));
			if (m == null) {
				return fail("该用户不存在");
			}
			int id = Store.i(m.get("id")), me = r.memberId();
			Map<String, Object> out = AccountApi.profile(m);
			out.put("isgz", st.find("relation", "memberId", me, "friendId", id, "tp", GZ) == null ? 0 : 1);
			out.put("isdz", st.find("relation", "memberId", me, "friendId", id, "tp", DZ) == null ? 0 : 1);
			out.put("gznum", st.where("relation", "memberId", id, "tp", GZ).size());
			out.put("fsnum", st.where("relation", "friendId", id, "tp", GZ).size());
			out.put("dznum", st.where("relation", "friendId", id, "tp", DZ).size());
			out.put("spnum", st.where("comment", "memberId", id).size());
			out.put("scnum", st.where("bookshelf", "memberId", id, "isGk", 1).size());
			out.put("tjnum", st.where("bookshelf", "memberId", id, "isTj", 1).size());
			return out;
		});
		s.member("addRelationGz", (r, m) -> relate(st, r, GZ, "关注成功", "您已关注过该书友"));
		s.member("addRelationDz", (r, m) -> relate(st, r, DZ, "点赞成功", "您已赞过该书友"));
		s.member("deleteRelationGz", (r, m) -> {
			Map<String, Object> rel = st.find("relation", "memberId", r.memberId(), "friendId", r.i("friendId"), "tp", GZ);
			if (rel == null) {
				return fail("您未关注该书友");
			}
			st.t("relation").remove(rel);
			return ok("已取消关注");
		});
		s.member("queryRelationFs", (r, m) -> relations(st, r, "friendId", GZ, "memberId"));
		s.member("queryRelationGz", (r, m) -> relations(st, r, "memberId", GZ, "friendId"));
		s.member("queryRelationDz", (r, m) -> relations(st, r, "friendId", DZ, "memberId"));
		s.member("queryFriends", (r, m) -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (int f : friends(st, r.memberId())) {
				rows.add(person(st, f, "id", f));
				if (st.find("friendSeen", "memberId", r.memberId(), "friendId", f) == null) {
					st.insert("friendSeen", map("memberId", r.memberId(), "friendId", f));
				}
			}
			return page(rows, r);
		});
		s.member("countFriends", (r, m) -> {
			int count = 0;
			for (int f : friends(st, r.memberId())) {
				count += st.find("friendSeen", "memberId", r.memberId(), "friendId", f) == null ? 1 : 0;
			}
			return map("state", true, "count", count);
		});
		s.member("queryFriendsDt", (r, m) -> {
			Set<Integer> follows = new HashSet<>();
			for (Map<String, Object> rel : st.where("relation", "memberId", r.memberId(), "tp", GZ)) {
				follows.add(Store.i(rel.get("friendId")));
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> c : st.t("comment")) {
				if (follows.contains(Store.i(c.get("memberId")))) {
					Map<String, Object> row = comment(st, c, r.memberId());
					Map<String, Object> b = book(st, c);
					row.put("id", Store.i(b.get("id")));
					row.put("bookNm", Store.s(b.get("bookNm")));
					row.put("author", Store.s(b.get("author")));
					row.put("pic", bookUrl(b));
					rows.add(0, row);
				}
			}
			return page(rows, r);
		});
		s.on("queryReview", r -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			Set<Integer> seen = new HashSet<>();
			for (int k = st.t("comment").size() - 1; k >= 0; k--) {
				Map<String, Object> b = book(st, st.t("comment").get(k));
				if (seen.add(Store.i(b.get("id")))) {
					rows.add(map("id", Store.i(b.get("id")), "bookNm", Store.s(b.get("bookNm")), "author", Store.s(b.get("author")),
							"pic", bookUrl(b), "num", st.where("comment", "bookId", b.get("id")).size()));
				}
			}
			return page(rows, r);
		});
		s.on("querySreply", r -> bookComments(st, r));
		s.on("queryCommentByBookId", r -> bookComments(st, r));
		s.member("addComment", (r, m) -> {
			if (r.s("content").trim().isEmpty()) {
				return fail("请输入评论内容");
			}
			if (st.find("book", "id", r.i("bookId")) == null) {
				return fail("该书不存在");
			}
			st.insert("comment", map("bookId", r.i("bookId"), "memberId", r.memberId(), "content", r.s("content"), "createtime", Store.now()));
			return ok("评论成功");
		});
		s.on("queryReply", r -> {
			Map<String, Object> c = st.find("comment", "id", r.i("commentId"));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> rp : st.where("reply", "commentId", r.i("commentId"))) {
				Map<String, Object> to = st.find("member", "id", rp.get("replyId"));
				rows.add(person(st, rp.get("memberId"), "content", Store.s(rp.get("content")), "memberId", Store.i(rp.get("memberId")),
						"commentId", Store.i(c.get("id")), "createtimeStr", Store.s(rp.get("createtime")),
						"replyNm", to == null ? "" : Store.s(to.get("memberNm")), "replyId", Store.i(rp.get("replyId")), "bookId", Store.i(c.get("bookId"))));
			}
			return page(rows, r);
		});
		s.member("addReply", (r, m) -> {
			Map<String, Object> c = st.find("comment", "id", r.i("commentId"));
			if (c == null) {
				return fail("该评论不存在");
			}
			if (r.s("content").trim().isEmpty()) {
				return fail("请输入回复内容");
			}
			st.insert("reply", map("commentId", Store.i(c.get("id")), "memberId", r.memberId(), "replyId", Store.i(c.get("memberId")),
					"content", r.s("content"), "createtime", Store.now()));
			return ok("回复成功");
		});
		s.member("addPraise", (r, m) -> {
			if (st.find("comment", "id", r.i("commentId")) == null) {
				return fail("该评论不存在");
			}
			if (st.find("praise", "commentId", r.i("commentId"), "memberId", r.memberId()) != null) {
				return fail("您已点过赞");
			}
			st.insert("praise", map("commentId", r.i("commentId"), "memberId", r.memberId()));
			return ok("点赞成功");
		});
		s.member("queryMyReview", (r, m) -> memberComments(st, r, r.memberId(), false));
		s.on("queryOhReview", r -> memberComments(st, r, r.i("memberId"), true));
		s.on("queryReviewsByIsbn", r -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> d : st.where("doubanReview", "isbn", r.s("isbn"))) {
				rows.add(map("headPic", Store.s(d.get("headPic")), "content", Store.s(d.get("content")), "memberNm", Store.s(d.get("memberNm")),
						"createtimeStr", Store.s(d.get("createtime")), "mark", Store.d(d.get("mark"))));
			}
			return page(rows, r);
		});
	}

	private static Object relate(Store st, Req r, int tp, String done, String already) {
		if (st.find("member", "id", r.i("friendId")) == null || r.i("friendId") == r.memberId()) {
			return fail("不能对自己或不存在的书友操作");
		}
		if (st.find("relation", "memberId", r.memberId(), "friendId", r.i("friendId"), "tp", tp) != null) {
			return fail(already);
		}
		st.insert("relation", map("memberId", r.memberId(), "friendId", r.i("friendId"), "tp", tp, "createtime", Store.now()));
		return ok(done);
	}

	/** My fans / follows / likers: relations where "mine" is me; each row names the other member under that column's name. */
	private static Object relations(Store st, Req r, String mine, int tp, String other) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> rel : st.where("relation", mine, r.memberId(), "tp", tp)) {
			int id = Store.i(rel.get(other));
			rows.add(0, person(st, id, "id", Store.i(rel.get("id")), "fsnum", st.where("relation", "friendId", id, "tp", GZ).size(), "spnum", st.where("comment", "memberId", id).size(), other, id));
		}
		return page(rows, r);
	}

	/** A member as list rows show them: headPic and memberNm, besides the keys given. */
	private static Map<String, Object> person(Store st, Object memberId, Object... keyValues) {
		Map<String, Object> m = st.find("member", "id", memberId), row = map(keyValues);
		row.put("headPic", Store.s(m.get("headPic")));
		row.put("memberNm", Store.s(m.get("memberNm")));
		return row;
	}

	/** Mutual follows. */
	private static List<Integer> friends(Store st, int me) {
		List<Integer> out = new ArrayList<>();
		for (Map<String, Object> rel : st.where("relation", "memberId", me, "tp", GZ)) {
			if (st.find("relation", "memberId", rel.get("friendId"), "friendId", me, "tp", GZ) != null) {
				out.add(Store.i(rel.get("friendId")));
			}
		}
		return out;
	}

	/** A comment row as the lists read it; isDz for the member "me" (0 when logged out). */
	private static Map<String, Object> comment(Store st, Map<String, Object> c, int me) {
		int praises = st.where("praise", "commentId", c.get("id")).size();
		Map<String, Object> row = person(st, c.get("memberId"), "content", Store.s(c.get("content")), "memberId", Store.i(c.get("memberId")), "commentId", Store.i(c.get("id")), "createtimeStr",
				Store.s(c.get("createtime")), "num", st.where("reply", "commentId", c.get("id")).size(), "pnum", praises, "countPraise", praises,
				"isDz", st.find("praise", "commentId", c.get("id"), "memberId", me) == null ? 0 : 1);
		if (c.get("mark") != null) {
			row.put("mark", Store.d(c.get("mark")));
		}
		return row;
	}

	private static Object bookComments(Store st, Req r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> c : st.where("comment", "bookId", r.i("bookId"))) {
			rows.add(0, comment(st, c, r.memberId()));
		}
		return page(rows, r);
	}

	private static Object memberComments(Store st, Req r, int memberId, boolean fileName) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> c : st.where("comment", "memberId", memberId)) {
			Map<String, Object> b = book(st, c);
			rows.add(0, map("bookId", Store.i(b.get("id")), "content", Store.s(c.get("content")), "bookNm", Store.s(b.get("bookNm")),
					"author", Store.s(b.get("author")), "commentId", Store.i(c.get("id")), "pic", fileName ? bookFile(b) : bookUrl(b),
					"createtimeStr", Store.s(c.get("createtime"))));
		}
		return page(rows, r);
	}

	private static Map<String, Object> book(Store st, Map<String, Object> row) {
		Map<String, Object> b = st.find("book", "id", row.get("bookId"));
		return b == null ? map("id", row.get("bookId")) : b;
	}
}
