// Cloud Code of the local Parse server: the functions the app calls with ParseCloud.callFunctionInBackground.

// Seconds one repetition takes, to time a rep-based set ("4x12") of a workoutTemplate.
const REP_SECONDS = 3;
// How many names getRecentExercises returns.
const RECENT = 20;

// Seconds one exercise takes under a template: its sets of work ("3x45 sec" or "4x12") with their rests (wkoRest).
function exerciseSeconds(template) {
  const set = template.get('wkoSet').trim();
  const [sets, amount] = set.replace(/ sec$/, '').split('x').map(Number);
  const work = set.endsWith(' sec') ? amount : amount * REP_SECONDS;
  return sets * (work + Number(template.get('wkoRest')));
}

// HomeActivity's custom workout: the workoutTemplate of the level, type and length (minutes) asked for, and as many
// Exercise rows of that type (workoutTypes) as fill the length, the hardest the level allows first (level <= wk_level);
// each as [exercise, template].
Parse.Cloud.define('getCusWorkout', async (request) => {
  const { wk_level, wk_type, wk_duration } = request.params;
  const template = await new Parse.Query('workoutTemplate').equalTo('wkoLevel', wk_level)
    .equalTo('wkoType', wk_type).equalTo('wkoLength', wk_duration).ascending('createdAt').first();
  if (!template) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `no ${wk_type} template of level ${wk_level} for ${wk_duration} min`);
  }
  const count = Math.max(1, Math.floor(wk_duration * 60 / exerciseSeconds(template)));
  const exercises = await new Parse.Query('Exercise').containsAll('workoutTypes', [wk_type])
    .lessThanOrEqualTo('level', wk_level).descending('level').addAscending('name').limit(count).find();
  if (exercises.length === 0) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `no ${wk_type} exercises up to level ${wk_level}`);
  }
  return exercises.map((exercise) => [exercise, template]);
});

// RecentActivity's list: the names of the signed-in user's last logged exercises (ExerciseLog), each once, least
// recent first (the screen puts each next one on top).
Parse.Cloud.define('getRecentExercises', async (request) => {
  if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'not signed in');
  const logs = await new Parse.Query('ExerciseLog').equalTo('user', request.user).exists('name')
    .descending('date').limit(1000).find({ sessionToken: request.user.getSessionToken() });
  const names = [];
  for (const log of logs) {
    if (names.length < RECENT && !names.includes(log.get('name'))) names.push(log.get('name'));
  }
  return names.reverse();
});

// ExerciseLog's "length" (ms) is a field name parse-server refuses on every write ("length" is reserved there), before
// any trigger runs: each write of the class keeps it in the column lengthMs instead, and finds hand it back as "length".
const RestWrite = require('parse-server/lib/RestWrite');
const execute = RestWrite.prototype.execute;
RestWrite.prototype.execute = function (...args) {
  if (this.className === 'ExerciseLog' && this.data && 'length' in this.data) {
    this.data.lengthMs = this.data.length;
    delete this.data.length;
  }
  return execute.apply(this, args);
};

Parse.Cloud.afterFind('ExerciseLog', (request) => {
  for (const log of request.objects) {
    if (log.has('lengthMs')) log.set('length', log.get('lengthMs'));
  }
  return request.objects;
});
