/**
 * One page of the story: its id, a title, the body text and one or more options, each a label
 * and the id of the page it leads to, kept in the order they are shown.
 */
class StoryPage {
  final int id;
  final String title;
  final String text;
  final String[] labels;
  final int[] targets;

  StoryPage(int id, String title, String text, String label1, int target1) {
    this(id, title, text, new String[] {label1}, new int[] {target1});
  }

  StoryPage(int id, String title, String text, String label1, int target1, String label2,
      int target2) {
    this(id, title, text, new String[] {label1, label2}, new int[] {target1, target2});
  }

  StoryPage(int id, String title, String text, String label1, int target1, String label2,
      int target2, String label3, int target3) {
    this(id, title, text, new String[] {label1, label2, label3},
        new int[] {target1, target2, target3});
  }

  StoryPage(int id, String title, String text, String label1, int target1, String label2,
      int target2, String label3, int target3, String label4, int target4) {
    this(id, title, text, new String[] {label1, label2, label3, label4},
        new int[] {target1, target2, target3, target4});
  }

  private StoryPage(int id, String title, String text, String[] labels, int[] targets) {
    this.id = id;
    this.title = title;
    this.text = text;
    this.labels = labels;
    this.targets = targets;
  }
}
